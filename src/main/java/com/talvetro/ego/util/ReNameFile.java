package com.talvetro.ego.util;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 文件重命名：只改路径最后一段，非 ASCII 的文件名（如中文名）换成只含 ASCII 字符的名字。
 * 解压时用 reNameTo，读包里的 XML 时用 renameFileName，两边得到同一个名字。
 */
public class ReNameFile {

	public static String renameFileName(String url) {
		int index = url.lastIndexOf('/') + 1;
		return url.substring(0, index) + rename(url.substring(index));
	}

	public static File reNameTo(File f) {
		return new File(f.getParentFile(), rename(f.getName()));
	}

	private static String rename(String name) {
		if (name.matches("[A-Za-z0-9._-]*")) {
			return name;
		}
		try {
			return URLEncoder.encode(name, "UTF-8").replace('%', '_');
		} catch (UnsupportedEncodingException e) {
			return name;
		}
	}
}
