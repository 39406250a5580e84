// Stand-in for Google Maps API v1 com.google.android.maps.MapView: a plain ViewGroup, no tiles. It paints a
// background colour (another one in satellite mode), draws its overlays in list order with a linear projection
// around the centre, and places its children at the map points or pixels of their MapView.LayoutParams.
package com.google.android.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MapView extends ViewGroup {
	static final int MIN_ZOOM = 1, MAX_ZOOM = 21;

	int zoom = MIN_ZOOM;
	GeoPoint center = new GeoPoint(0, 0);
	private boolean satellite;
	private final List<Overlay> overlays = Collections.synchronizedList(new ArrayList<Overlay>());
	private final MapController controller = new MapController(this);

	/**
	 * Accepts any Context, whereas Google's MapView throws unless it is created inside a
	 * MapActivity.
	 */
	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public static class LayoutParams extends ViewGroup.LayoutParams {
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		public GeoPoint point;
		int x, y, alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			super(width, height);
			this.point = point;
			this.alignment = alignment;
		}

		public LayoutParams(int width, int height, int x, int y, int alignment) {
			super(width, height);
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		LayoutParams(Context c, AttributeSet attrs) {
			super(c, attrs);
			alignment = Gravity.TOP | Gravity.LEFT;
		}
	}

	public MapController getController() {
		return controller;
	}

	public List<Overlay> getOverlays() {
		return overlays;
	}

	public int getZoomLevel() {
		return zoom;
	}

	public boolean isSatellite() {
		return satellite;
	}

	public void setSatellite(boolean on) {
		satellite = on;
		invalidate();
	}

	// 平面底图：没有路况、街景和缩放控件可显示
	public void setTraffic(boolean on) {
	}

	public void setStreetView(boolean on) {
	}

	public void setBuiltInZoomControls(boolean on) {
	}

	public void displayZoomControls(boolean takeFocus) {
	}

	public Projection getProjection() {
		return new Projection() {
			public Point toPixels(GeoPoint in, Point out) {
				if (out == null) {
					out = new Point();
				}
				// A flat linear scale, not Google's Mercator projection: at zoom 1 the scale is
				// 512/360e6 px per microdegree, so 180 degrees of longitude or of latitude alike
				// spans 256 px.
				double scale = 256.0 * (1 << zoom) / 360e6;
				out.x = getWidth() / 2 + (int) Math.round((in.getLongitudeE6() - (double) center.getLongitudeE6()) * scale);
				out.y = getHeight() / 2 - (int) Math.round((in.getLatitudeE6() - (double) center.getLatitudeE6()) * scale);
				return out;
			}
		};
	}

	void moved() {
		requestLayout();
		invalidate();
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0, 0, Gravity.TOP | Gravity.LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		measureChildren(widthSpec, heightSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			if (lp.point != null) {
				getProjection().toPixels(lp.point, p);
			} else {
				p.set(lp.x, lp.y);
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int hg = lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK, vg = lp.alignment & Gravity.VERTICAL_GRAVITY_MASK;
			int x = hg == Gravity.CENTER_HORIZONTAL ? p.x - w / 2 : hg == Gravity.RIGHT ? p.x - w : p.x;
			int y = vg == Gravity.CENTER_VERTICAL ? p.y - h / 2 : vg == Gravity.BOTTOM ? p.y - h : p.y;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawColor(satellite ? 0xFF4F6B45 : 0xFFEDE8D8);
		for (Overlay o : new ArrayList<Overlay>(overlays)) {
			// Each overlay is drawn once with shadow false, whereas Google's MapView draws every
			// overlay twice, with the shadow pass first.
			o.draw(canvas, this, false);
		}
		super.dispatchDraw(canvas);
	}

	/** 轻点：从最上层的覆盖物起，交给第一个接受的 */
	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// Any finger lift counts as a tap, even after a drag, and the map never pans by touch as
		// Google's clickable MapView does.
		if (e.getAction() == MotionEvent.ACTION_UP) {
			List<Overlay> list = new ArrayList<Overlay>(overlays);
			for (int i = list.size() - 1; i >= 0; i--) {
				if (list.get(i).hit((int) e.getX(), (int) e.getY(), this)) {
					break;
				}
			}
		}
		return true;
	}
}
