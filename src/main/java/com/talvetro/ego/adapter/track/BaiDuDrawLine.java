/*
 * Baidu map overlay for one track segment or marker: it projects both points to screen pixels and
 * hands the drawing to DrawLine.paint.
 */
package com.talvetro.ego.adapter.track;

import android.graphics.Canvas;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.Projection;

/**
 * 百度地图的轨迹图层，类型同DrawLine
 */
public class BaiDuDrawLine extends Overlay {
	private int type;
	private GeoPoint start;
	private GeoPoint end;

	public BaiDuDrawLine(int type, GeoPoint start, GeoPoint end) {
		this.type = type;
		this.start = start;
		this.end = end;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		// Only the non-shadow pass draws, so each element is painted once per frame.
		if (!shadow) {
			Projection projection = mapView.getProjection();
			DrawLine.paint(canvas, type, projection.toPixels(start, null), projection.toPixels(end, null));
		}
		super.draw(canvas, mapView, shadow);
	}
}
