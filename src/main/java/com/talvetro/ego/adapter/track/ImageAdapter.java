/*
 * Serves gallery thumbnails for a list of image paths. Each position is decoded through
 * BitmapDecoder at the current sample size and then kept in a position-keyed cache. releaseBitmap
 * trims that cache around the visible range and recycles what it drops, so a later getView for a
 * dropped position decodes again.
 */
package com.talvetro.ego.adapter.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.talvetro.ego.util.track.BitmapDecoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 画廊中的照片缩略图，按位置缓存解码后的图片
 */
public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<String> images;
	private Gallery gallery;
	private BitmapDecoder bitmapDecoder;
	/**
	 * Protected so a subclass can swap in another cache and sample size before any view is built.
	 */
	protected HashMap<Integer, Bitmap> cache = new HashMap<Integer, Bitmap>();
	protected int sampleSize = 4;

	public ImageAdapter(Context context, List<String> images, Gallery gallery) {
		this.context = context;
		this.images = images;
		this.gallery = gallery;
		bitmapDecoder = new BitmapDecoder(context);
	}

	public int getCount() {
		return images.size();
	}

	/**
	 * The item is the position itself, not the path.
	 */
	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled ImageView, otherwise makes a new one; every view is sized 120x90.
		ImageView i = convertView instanceof ImageView ? (ImageView) convertView : new ImageView(context);
		Bitmap photo = cache.get(position);
		if (photo == null) {
			photo = bitmapDecoder.getPhotoItem(images.get(position), sampleSize);
			cache.put(position, photo);
		}
		i.setImageBitmap(photo);
		i.setScaleType(ImageView.ScaleType.FIT_XY);
		i.setLayoutParams(new Gallery.LayoutParams(120, 90));
		return i;
	}

	/**
	 * 释放可见范围前后3张以外的图片，选中的那张保留
	 */
	public void releaseBitmap() {
		// E.g. with positions 10 to 14 visible, keys 7 to 17 and the selected key stay, while key
		// 20 is removed and recycled.
		int start = gallery.getFirstVisiblePosition() - 3;
		int end = gallery.getLastVisiblePosition() + 3;
		int selected = gallery.getSelectedItemPosition();
		for (Integer key : new ArrayList<Integer>(cache.keySet())) {
			if ((key < start || key > end) && key != selected) {
				Bitmap photo = cache.remove(key);
				if (photo != null) {
					photo.recycle();
				}
			}
		}
	}
}
