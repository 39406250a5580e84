package com.talvetro.ego.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 文本压缩：UTF-8 字节 gzip 后再 Base64 编码，可放进 XML 和数据库
 */
public class GZipUtil {

	/**
	 * 压缩
	 */
	public String gZip(String str) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(out);
			gzip.write(str.getBytes("UTF-8"));
			gzip.close();
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 解压
	 */
	public String unGZip(String str) {
		try {
			GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(
					Base64.decode(str, Base64.DEFAULT)));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int n;
			while ((n = gzip.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			gzip.close();
			return new String(out.toByteArray(), "UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
