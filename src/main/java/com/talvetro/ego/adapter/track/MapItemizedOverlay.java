/*
 * Builds a Google Maps overlay for a saved track from a list of points and a cursor of photos. For
 * each photo row the constructor adds an icon view to the map and to TrackUtil.imageviewList and a
 * position to picturegeos, shifting that position unless the map shows satellite imagery. populate
 * then reads size and createItem for the two end markers, and draw joins consecutive points
 * through DrawLine.
 */
package com.talvetro.ego.adapter.track;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;
import com.google.android.maps.Projection;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.track.Photo_AlbumPopupWindow;
import com.talvetro.ego.view.track.TrackPhotoPopopWindow;

import java.util.ArrayList;

/**
 * 已保存轨迹的图层：画出轨迹线(相距20公里以上的两点画成偏轨)，起点和终点用marker标出，
 * 每张照片在地图上加一个图标。type 1 查看轨迹，点图标打开相册；2 继续跟踪，点图标查看该照片；3 截图，图标不响应点击。
 * 游标在构造时读完，调用者随后就关闭数据库。
 */
public class MapItemizedOverlay extends ItemizedOverlay<OverlayItem> {
	/**
	 * 照片位置，与TrackUtil.imageviewList下标一一对应
	 */
	public ArrayList<GeoPoint> picturegeos = new ArrayList<GeoPoint>();
	private ArrayList<GeoPoint> geoList;

	public MapItemizedOverlay(final int type, Drawable marker, Cursor locates, Cursor deviates, Cursor pictures,
			final Context context, final MapView map, ArrayList<GeoPoint> geoList, Bitmap photo, final View view,
			final int track_id) {
		// boundCenterBottom anchors the marker image at its bottom center on the point.
		super(boundCenterBottom(marker));
		this.geoList = geoList;
		// 非卫星图时照片与轨迹点一样偏移
		double dlat = map.isSatellite() ? 0 : -0.0025;
		// The offsets are in degrees and are added before scaling; in satellite mode both are
		// zero.
		double dlon = map.isSatellite() ? 0 : 0.0045;
		// Reads from the cursor's current position to its end; column 2 is the path, column 4 is
		// latitude and column 3 is longitude.
		while (pictures.moveToNext()) {
			final String path = pictures.getString(2);
			// E.g. latitude 40 on a map view is placed at about 39.9975 degrees, stored as
			// microdegrees truncated by the int cast.
			GeoPoint point = new GeoPoint((int) ((pictures.getDouble(4) + dlat) * 1E6), (int) ((pictures.getDouble(3) + dlon) * 1E6));
			picturegeos.add(point);
			ImageView icon = new ImageView(context);
			icon.setImageBitmap(photo);
			map.addView(icon, new MapView.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, point, MapView.LayoutParams.BOTTOM_CENTER));
			TrackUtil.imageviewList.add(icon);
			// Type 3 leaves icons without listeners; any type other than 1 opens the single-photo
			// window.
			if (type != 3) {
				icon.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (type == 1) {
							new Photo_AlbumPopupWindow(context, view, map, path, track_id).show_NewAlbum();
						} else {
							new TrackPhotoPopopWindow(context, map, track_id, path).show_TrackPhoto();
						}
					}
				});
			}
		}
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		// Index 0 is the first point and any other index is the last, so a one-point track puts
		// both markers on it.
		return i == 0 ? new OverlayItem(geoList.get(0), "起点", "") : new OverlayItem(geoList.get(geoList.size() - 1), "终点", "");
	}

	@Override
	public int size() {
		// Two markers for any non-empty track and none for an empty one; populate reads this
		// count.
		return geoList.size() == 0 ? 0 : 2;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (!shadow) {
			Projection projection = mapView.getProjection();
			// Segments start at index 1, so fewer than two points draw no line.
			for (int i = 1; i < geoList.size(); i++) {
				GeoPoint a = geoList.get(i - 1), b = geoList.get(i);
				DrawLine.paint(canvas, DrawLine.lineType(a.getLatitudeE6(), a.getLongitudeE6(), b.getLatitudeE6(), b.getLongitudeE6()),
						projection.toPixels(a, null), projection.toPixels(b, null));
			}
		}
		super.draw(canvas, mapView, shadow);
	}
}
