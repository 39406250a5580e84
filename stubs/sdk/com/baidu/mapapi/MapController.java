// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MapController: moves and zooms its MapView.
package com.baidu.mapapi;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public int setZoom(int level) {
		map.zoom = Math.max(MapView.MIN_ZOOM, Math.min(MapView.MAX_ZOOM, level));
		map.moved();
		return map.zoom;
	}

	public boolean zoomIn() {
		int z = map.zoom;
		return setZoom(z + 1) != z;
	}

	public boolean zoomOut() {
		int z = map.zoom;
		return setZoom(z - 1) != z;
	}

	public void setCenter(GeoPoint point) {
		map.center = point;
		map.moved();
	}

	/** 平面底图：直接移到该点 */
	public void animateTo(GeoPoint point) {
		setCenter(point);
	}
}
