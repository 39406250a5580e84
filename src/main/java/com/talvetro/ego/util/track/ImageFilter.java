/*
 * Copies a bitmap into a new ARGB_8888 bitmap 60 pixels wide and as tall as the source, returning
 * null when the source is null.
 */
package com.talvetro.ego.util.track;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class ImageFilter {
	public static Bitmap createWaterBitmap(Bitmap src,Bitmap watermark_bitmap_ok) {
		if (src == null) {
			return null;
		}
		int w = src.getWidth();//获取原图宽高
		int h = src.getHeight();
		int ww =watermark_bitmap_ok.getWidth();//获取水印图宽高
		int wh =watermark_bitmap_ok.getHeight();
		// A 200 by 100 source keeps only its left 60 columns.
		Bitmap newb = Bitmap.createBitmap(60, h, Bitmap.Config.ARGB_8888);// 生成一张空白的图
		//此处为完全自己做水印图 宽度统一设置为60  
		Canvas cv = new Canvas(newb);
		cv.drawBitmap(src, 0, 0, null);// 画层1
		cv.save(Canvas.ALL_SAVE_FLAG);// 保存
		cv.restore();
		return newb;
	}
}
