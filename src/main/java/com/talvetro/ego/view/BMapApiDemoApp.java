/*
 * Application object that holds the Baidu map engine and key shared by the map screens. The static
 * listener clears isBaiDuApi when a permission check reports a non-zero code, and onTerminate
 * destroys the engine.
 */
package com.talvetro.ego.view;

import android.app.Application;
import android.util.Log;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;

/**
 * 应用程序类：保存百度地图引擎，各百度地图界面与定位服务共用。
 */
public class BMapApiDemoApp extends Application {
	/** 百度地图是否可用，授权Key错误时置为false */
	public static boolean isBaiDuApi = true;
	/** 百度地图引擎，由第一个用到的界面创建 */
	public BMapManager mBMapMan = null;
	/** 百度地图授权Key */
	public String mStrKey = "YOUR_BAIDU_MAP_KEY";

	/**
	 * 常用事件监听，处理网络错误、授权错误
	 */
	public static class MyGeneralListener implements MKGeneralListener {
		@Override
		public void onGetNetworkState(int iError) {
			Log.d("MyGeneralListener", "onGetNetworkState error is " + iError);
		}

		@Override
		public void onGetPermissionState(int iError) {
			// 授权Key错误
			if (iError != 0) {
				// This class never sets the flag back to true.
				isBaiDuApi = false;
			}
		}
	}

	/**
	 * 退出时销毁百度地图引擎
	 */
	@Override
	public void onTerminate() {
		if (mBMapMan != null) {
			mBMapMan.destroy();
			mBMapMan = null;
		}
		super.onTerminate();
	}
}
