// Stand-in for Baidu Maps API v1 com.baidu.mapapi.ItemizedOverlay: draws a marker at each item;
// a tap on a marker focuses its item and tells the OnFocusChangeListener.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Nothing is drawn or can be tapped until populate() has rebuilt the item list from size() and
 * createItem. Every item gets the one default marker, and the shadow argument of draw is ignored.
 * setFocus calls the listener on every call and stores no focused item.
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {
	public interface OnFocusChangeListener {
		void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus);
	}

	private final Drawable marker;
	private final List<Item> items = new ArrayList<Item>();
	private OnFocusChangeListener listener;

	public ItemizedOverlay(Drawable defaultMarker) {
		marker = defaultMarker;
	}

	/** 图标底边中点对准地图点 */
	protected static Drawable boundCenterBottom(Drawable d) {
		d.setBounds(-d.getIntrinsicWidth() / 2, -d.getIntrinsicHeight(), d.getIntrinsicWidth() / 2, 0);
		return d;
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	protected final void populate() {
		items.clear();
		for (int i = 0; i < size(); i++) {
			items.add(createItem(i));
		}
	}

	public void setOnFocusChangeListener(OnFocusChangeListener l) {
		listener = l;
	}

	public void setFocus(Item item) {
		if (listener != null) {
			listener.onFocusChanged(this, item);
		}
	}

	protected boolean onTap(int index) {
		setFocus(items.get(index));
		return true;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		for (Item item : items) {
			Point p = mapView.getProjection().toPixels(item.getPoint(), null);
			canvas.save();
			canvas.translate(p.x, p.y);
			marker.draw(canvas);
			canvas.restore();
		}
	}

	@Override
	boolean hit(int x, int y, MapView mapView) {
		for (int i = items.size() - 1; i >= 0; i--) {
			Point p = mapView.getProjection().toPixels(items.get(i).getPoint(), null);
			Rect r = marker.copyBounds();
			r.offset(p.x, p.y);
			if (r.contains(x, y)) {
				return onTap(i);
			}
		}
		return false;
	}
}
