/*
 * Google Maps overlay for one track element, plus the painting and distance helpers shared with
 * the Baidu and item overlays. paint draws circles for the point types and stroked lines for the
 * track types, and lineType picks the line type by distance.
 */
package com.talvetro.ego.adapter.track;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Point;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

/**
 * 轨迹图层：1 起点，2 两个定位点之间的轨迹，3 偏轨(两点相距20公里以上)，4 拍照点
 */
public class DrawLine extends Overlay {
	private int type;
	private GeoPoint start;
	private GeoPoint end;

	public DrawLine(int type, GeoPoint start, GeoPoint end) {
		this.type = type;
		this.start = start;
		this.end = end;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			Projection projection = mapView.getProjection();
			paint(canvas, type, projection.toPixels(start, null), projection.toPixels(end, null));
		}
		super.draw(canvas, mapView, shadow);
	}

	static void paint(Canvas canvas, int type, Point a, Point b) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Circle types use only point a: green with radius 8 for type 1, blue with radius 5 for
		// type 4.
		if (type == 1) {
			paint.setColor(Color.GREEN);
			canvas.drawCircle(a.x, a.y, 8, paint);
		} else if (type == 4) {
			paint.setColor(Color.BLUE);
			canvas.drawCircle(a.x, a.y, 5, paint);
		} else {
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(4);
			paint.setStrokeCap(Paint.Cap.ROUND);
			if (type == 3) {
				// 偏轨用半透明黑色虚线
				paint.setColor(0xbf000000);
				paint.setPathEffect(new DashPathEffect(new float[] { 10, 10 }, 0));
			} else {
				// Any type other than 1, 3 or 4 draws as a half-transparent red track line.
				paint.setColor(0x7fff0000);
			}
			canvas.drawLine(a.x, a.y, b.x, b.y, paint);
		}
	}

	/**
	 * 两点相距20公里以上算偏轨
	 */
	static int lineType(int lat1, int lon1, int lat2, int lon2) {
		float[] results = new float[1];
		android.location.Location.distanceBetween(lat1 / 1E6, lon1 / 1E6, lat2 / 1E6, lon2 / 1E6, results);
		// Converts microdegrees back to degrees; e.g. 15 km apart gives 2, while 25 km, or exactly
		// 20 km, gives 3.
		return results[0] < 20000 ? 2 : 3;
	}
}
