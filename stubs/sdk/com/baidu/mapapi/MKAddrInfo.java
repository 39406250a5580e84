// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKAddrInfo: the address of a reverse geocode.
package com.baidu.mapapi;

public class MKAddrInfo {
	public MKGeocoderAddressComponent addressComponents = new MKGeocoderAddressComponent();
}
