// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKGeocoderAddressComponent: parts of an address (the city only).
package com.baidu.mapapi;

public class MKGeocoderAddressComponent {
	public String city;
}
