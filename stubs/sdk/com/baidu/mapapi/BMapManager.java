// Stand-in for Baidu Maps API v1 com.baidu.mapapi.BMapManager: the map engine. init refuses an empty key
// (onGetPermissionState 300, as the SDK does for a bad key); location comes from Android's LocationManager.
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	final Context context;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		if (key == null || key.length() == 0) {
			if (listener != null) {
				listener.onGetPermissionState(300);
			}
			return false;
		}
		return true;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}

	public void destroy() {
		if (locationManager != null) {
			locationManager.removeAll();
		}
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}
}
