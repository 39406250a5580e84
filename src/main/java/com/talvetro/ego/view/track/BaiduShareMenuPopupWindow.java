/*
 * Reuses the parent track share menu, except that exportKmz builds the KMZ with KMZ_BaiduFile for
 * the track id.
 */
package com.talvetro.ego.view.track;

import android.content.Context;
import android.view.View;

import com.talvetro.ego.util.track.KMZ_BaiduFile;

/**
 * 百度地图的轨迹分享菜单，KMZ按百度坐标导出，其余同ShareMenuPopupWindow
 */
public class BaiduShareMenuPopupWindow extends ShareMenuPopupWindow {

	public BaiduShareMenuPopupWindow(Context context, String name, Long id, View view) {
		super(context, name, id, view);
	}

	@Override
	protected void exportKmz() {
		new KMZ_BaiduFile(id, context);
	}
}
