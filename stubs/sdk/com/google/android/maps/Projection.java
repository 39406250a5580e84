// Stand-in for Google Maps API v1 com.google.android.maps.Projection: map point to screen pixel.
package com.google.android.maps;

import android.graphics.Point;

public interface Projection {
	/** out may be null: then a new Point is returned */
	Point toPixels(GeoPoint in, Point out);
}
