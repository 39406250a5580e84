/*
 * Decodes an image file at reduced size; the given sample factor shrinks both width and height.
 */
package com.talvetro.ego.util.track;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 按缩放比例解码照片文件
 */
public class BitmapDecoder {
	private Context context;

	public BitmapDecoder(Context context) {
		this.context = context;
	}

	/**
	 * @param inSampleSize 缩小倍数，如4表示宽高各为原图的1/4
	 */
	public Bitmap getPhotoItem(String path, int inSampleSize) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inSampleSize = inSampleSize;
		// Lets the system reclaim the decoded pixel memory and decode the image again when it is
		// needed.
		opts.inPurgeable = true;
		return BitmapFactory.decodeFile(path, opts);
	}
}
