/*
 * Holds the same shared static last point and point list as the Baidu class, but with the Google
 * Maps GeoPoint type, so points from one list cannot be added to the other.
 */
package com.talvetro.ego.modle.track;

import com.google.android.maps.GeoPoint;

import java.util.ArrayList;

public class TakePhotoGeoPointData {
	public static GeoPoint lastpoint;// 最后的位置
	public static ArrayList<GeoPoint> geopoints = new ArrayList<GeoPoint>();
}
