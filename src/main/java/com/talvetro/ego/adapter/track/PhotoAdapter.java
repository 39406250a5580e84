/*
 * Gallery adapter that decodes at sample size 2 into one static cache, so every instance sees the
 * same bitmaps and a releaseBitmap call in one instance recycles them for all.
 */
package com.talvetro.ego.adapter.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.Gallery;

import java.util.HashMap;
import java.util.List;

/**
 * 轨迹照片画廊，图片缩小2倍，缓存与TrackPhotosActivity显示的大图共用
 */
public class PhotoAdapter extends ImageAdapter {
	public static HashMap<Integer, Bitmap> dateCache = new HashMap<Integer, Bitmap>();

	public PhotoAdapter(Context context, List<String> images, Gallery gallery) {
		super(context, images, gallery);
		cache = dateCache;
		sampleSize = 2;
	}
}
