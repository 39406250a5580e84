/*
 * Holds a last point and a list of points as static fields shared across the process, using the
 * Baidu map GeoPoint type.
 */
package com.talvetro.ego.modle.track;

import com.baidu.mapapi.GeoPoint;

import java.util.ArrayList;

public class BaiduTakePhotoGeoPointData {
	public static GeoPoint lastpoint;// 最后的位置
	public static ArrayList<GeoPoint> geopoints = new ArrayList<GeoPoint>();
}
