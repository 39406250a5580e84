/*
 * Lazy singleton that keeps the activities registered through addActivity, so exit can finish them
 * all together and empty the list.
 */
package com.talvetro.ego.util.track;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录轨迹模块打开的界面，退出轨迹模块时全部关闭（不退出整个程序）
 */
public class MyApplication {
	private static MyApplication instance;
	private List<Activity> activityList = new ArrayList<Activity>();

	private MyApplication() {
	}

	public static MyApplication getInstance() {
		if (instance == null) {
			instance = new MyApplication();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		// Walks backwards so that removing by index does not skip the next element. Finishing
		// activities are dropped before the new one is added.
		for (int i = activityList.size() - 1; i >= 0; i--) {
			if (activityList.get(i).isFinishing()) {
				activityList.remove(i);
			}
		}
		activityList.add(activity);
	}

	public void exit() {
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
	}
}
