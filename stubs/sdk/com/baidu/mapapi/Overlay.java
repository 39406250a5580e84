// Stand-in for Baidu Maps API v1 com.baidu.mapapi.Overlay: something MapView draws over its background, in list order.
package com.baidu.mapapi;

import android.graphics.Canvas;

public class Overlay {
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}

	/** a tap at screen pixel (x,y); true when this overlay took it */
	boolean hit(int x, int y, MapView mapView) {
		return false;
	}
}
