/*
 * Loads an image from the app's assets or from a file path and rescales it with filtering to
 * exactly w by h pixels, ignoring the aspect ratio. Both loaders pass through zoom, which turns a
 * failed decode into null.
 */
package com.talvetro.ego.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

/**
 * 图片缩放
 */
public class ImgUtil {

	/**
	 * 读取 assets 中的图片并缩放到 w x h，没有该图片时返回 null
	 */
	public static Bitmap zoomImg(Context context, String name, int w, int h) {
		try {
			InputStream in = context.getAssets().open(name);
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return zoom(bitmap, w, h);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * 读取图片文件并缩放到 w x h，没有该文件时返回 null
	 */
	public static Bitmap zoomImg(String path, int w, int h) {
		return zoom(BitmapFactory.decodeFile(path), w, h);
	}

	private static Bitmap zoom(Bitmap bitmap, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}
}
