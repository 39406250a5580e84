/*
 * Process-wide mutable state shared through public static fields, read and written from anywhere
 * without locking. Path fields start at fixed locations under /sdcard/ego.
 */
package com.talvetro.ego.model;

import android.location.Location;

import java.util.HashMap;
import java.util.Map;

/**
 * 全局静态变量
 */
public class GlobalStatic {
	// 当前城市
	public static String cityname;
	/**
	 * A separate field from cityname above; the two differ only in letter case and are never
	 * synchronized.
	 */
	public static String cityName;
	public static String scenicCityId;
	public static String currentPageCityId;
	public static String currentPageCityName;
	public static String titelcityname;
	// 数据存储路径（无SD卡时由首页改为应用数据目录）
	public static String baseSaveUrl = "/sdcard/ego";
	public static boolean sdfla;
	/**
	 * These two are literals and do not follow baseSaveUrl when it is reassigned.
	 */
	public static String tempPicture = "/sdcard/ego/temp/img/";
	public static String TUTORIALS_PATH = "/sdcard/ego/zip/";
	// 当前位置
	public static Location location;
	// 升级信息
	public static String upgrade;
	public static String upgrade_link = "http://api.travelapp.example/upgrade.xml";
	// 旅游卡购买页面
	public static String tburl = "http://shop.travelapp.example/travelcard.html";
	// 登录用户
	public static String menu_password;
	public static String menu_orderUsername;
	public static String menu_orderPassword;
	public static String menu_orderUserId;
	// 登录成功后去向："wdep" 打开我的收藏，"track" 返回轨迹；空串时只关闭登录页
	public static String temp_intent = "";
	/**
	 * Starts empty; values are stored as Object, so readers must cast to the type the writer used.
	 */
	public static Map<String, Object> map = new HashMap<String, Object>();
	// 当前选中的景区
	public static ScenicData data;
}
