/*
 * Holds the bundle directory path and an image download helper that only delegates to
 * CommonUtil.getBitmap.
 */
package com.talvetro.ego.common;

import android.graphics.Bitmap;

import java.io.IOException;

/**
 * 文件工具
 */
public class FileUtil {
	// 讲解包目录
	public static String filepath = "/sdcard/ego/zip";

	/**
	 * 下载图片
	 */
	public static Bitmap downloadImgByImg(String url) throws IOException {
		return CommonUtil.getBitmap(url);
	}
}
