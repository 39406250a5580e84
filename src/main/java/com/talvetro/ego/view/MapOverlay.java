/*
 * Keeps the scenic-spot markers of a Google map overlay in a list. addOverlay appends a marker and
 * calls populate, after which the overlay reads the markers back by index through size and
 * createItem.
 */
package com.talvetro.ego.view;

import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Google地图上的景点标记，点中标记时由OnFocusChangeListener弹出气泡
 */
public class MapOverlay extends ItemizedOverlay<OverlayItem> {
	private List<OverlayItem> items = new ArrayList<OverlayItem>();

	public MapOverlay(Drawable marker) {
		// 标记图片的底边中点对准景点位置
		super(boundCenterBottom(marker));
		// populate runs on the still-empty list, so the overlay starts in a populated state with
		// size 0 before any marker is added.
		populate();
	}

	/**
	 * 添加一个标记
	 */
	public void addOverlay(GeoPoint point, String title, String snippet) {
		items.add(new OverlayItem(point, title, snippet));
		// populate must follow each add so the overlay re-reads size and createItem; without it
		// the new marker would not be drawn.
		populate();
	}

	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}
}
