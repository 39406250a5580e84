// Stand-in for Baidu Maps API v1 com.baidu.mapapi.Projection: map point to screen pixel.
package com.baidu.mapapi;

import android.graphics.Point;

public interface Projection {
	/** out may be null: then a new Point is returned */
	Point toPixels(GeoPoint in, Point out);
}
