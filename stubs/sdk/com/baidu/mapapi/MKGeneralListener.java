// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKGeneralListener: told of network and key (permission) errors.
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
