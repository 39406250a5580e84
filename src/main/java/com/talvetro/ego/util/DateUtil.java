package com.talvetro.ego.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期与字符串互转
 */
public class DateUtil {

	/**
	 * 按格式解析日期，格式不符时返回 null
	 */
	public static Date parseToDate(String s, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(s);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String parseToString(Date d, String pattern) {
		return new SimpleDateFormat(pattern).format(d);
	}
}
