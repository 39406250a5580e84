package com.talvetro.ego.util;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页状态
 */
public class ScenicUtil {
	// 首页是否已初始化
	public static boolean isMainFrameFirst;
	public static List<Activity> mainActivitys = new ArrayList<Activity>();
}
