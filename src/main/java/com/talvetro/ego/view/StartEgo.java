/*
 * Splash screen: shows a start image stretched to the display, restores the saved city name into
 * GlobalStatic, records network, GPS and map availability in public static flags, and opens
 * MainActivity after three seconds. Timed work goes through `handler`. Message 3, sent in
 * onCreate, reads a last-known coarse location. Message 2, sent on each onResume, shows toasts for
 * missing network or GPS. Message 1, sent by the Timer thread, moves on to the main screen.
 * onDestroy cancels the timer and drops a pending message 1, so a closed splash does not start
 * MainActivity.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 开机画面
 */
public class StartEgo extends Activity {

	/**
	 * These are public statics read by other screens; the first three are refreshed in every
	 * onCreate.
	 */
	public static boolean mIsGpsAvailable = true;// gps是否可用
	public static boolean mIsNetworkAvailable = true;// 网络是否连接
	public static boolean mISGoogleMapAvailable = true;// google map是否可用
	public static boolean mISGoogleGPSAvailable = true;// 地图上自带的google gps 图标是否可用

	public static boolean isfree;// 当前状态 true 免费景点 false 国内景点

	public static ScenicData mScenicData = new ScenicData();// 进入数据页面的数据

	public static boolean ismap;// 是否是地图设置跳转过来的

	int width;
	int height;
	Timer timer = new Timer();
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(StartEgo.this, getString(R.string.meshFail), Toast.LENGTH_LONG)
						.show();
				break;
			}
		}
	};
	/**
	 * This runs on the Timer's own thread, so it only posts message 1 and lets `handler` start the
	 * activity on the main thread.
	 */
	TimerTask task = new TimerTask() {
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler.sendMessage(msg);
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 设置全屏
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// 屏幕的宽高
		width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
		height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
		// The saved city name only replaces GlobalStatic.cityname when one was stored; otherwise
		// the current value is kept.
		SharedPreferences  sharedata=this.getSharedPreferences("CITYNAME_Infos", MODE_PRIVATE);
		if(sharedata.getString("cityNameValue",null)!=null){
			GlobalStatic.cityname=sharedata.getString("cityNameValue",null);
		}
		Log.v("cola-----------------------", "GlobalStatic.cityname="+GlobalStatic.cityname);
		// Posting message 3 instead of calling getLocation directly defers the location read until
		// after onCreate returns.
		Message msg = new Message();
		msg.what = 3;
		handler.sendMessage(msg);

		ImageView imageView = new ImageView(this);

		Bitmap bmp = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.app_start_img);
		
		// The image is scaled to the exact screen size with no regard for aspect ratio, so a
		// portrait image on a wider screen is stretched.
		Bitmap bmp2 =  Bitmap.createScaledBitmap(bmp, width, height,true);
		 
		imageView.setImageBitmap(bmp2);
		setContentView(imageView);

		// check() reads these flags when message 2 arrives. That message is posted from onResume,
		// which runs after this assignment.
		mIsGpsAvailable = CommonUtil.isGpsAvailable(this);
		mIsNetworkAvailable = CommonUtil.checkNetwork(this);
		mISGoogleMapAvailable = CommonUtil.checkGoogleMapAvailable();

		// This is a one-shot delay of 3000 ms before message 1.
		timer.schedule(task, 3000);
	}

	@Override
	protected void onResume() {
		super.onResume();
		Message msg = new Message();
		msg.what = 2;
		handler.sendMessage(msg);
	}

	@Override
	protected void onDestroy() {
		timer.cancel();
		// Cancelling the timer cannot recall a message the task has already posted, so message 1
		// is also removed from the queue.
		handler.removeMessages(1);
		super.onDestroy();
	}

	private Handler handler = new Handler() {
		public void handleMessage(
				android.os.Message msg) {
			switch (msg.what) {
			case 1:
				toActivity();
				break;

			case 2:
				check();
				break;

			case 3:
				GlobalStatic.location = getLocation();
			}
		}
	};

	private void check() {

		// The checks are independent, so with neither network nor GPS both toasts are shown.
		if (!mIsNetworkAvailable) { // 网络连接不可用

			Toast.makeText(this,
					getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}

		if (!mIsGpsAvailable) { // GPS不可用

			Toast.makeText(this, getResources().getString(R.string.no_gps),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void toActivity() {
		//出发进入主画面
		Intent intent = new Intent();
		intent.setClass(this, MainActivity.class);
		startActivity(intent);
		// Finishing here keeps Back on the main screen from returning to the splash.
		finish();
	}

	/**
	 * Picks the best enabled provider for coarse, low-power, cost-allowed use and returns its
	 * cached fix. It returns null when no provider is enabled or none has a last fix; no new fix
	 * is requested.
	 */
	private Location getLocation() {
		LocationManager loctionManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		Criteria mCriteria = new Criteria();
		mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
		/* 是否需要获得海拔讯息 */
		mCriteria.setAltitudeRequired(false);
		/* 是否需要获得方向讯息 */
		mCriteria.setBearingRequired(false);
		// 是否允许付费
		mCriteria.setCostAllowed(true);
		/* 获得对于能源的需求等级 */
		mCriteria.setPowerRequirement(Criteria.POWER_LOW);
		String provider = loctionManager.getBestProvider(mCriteria, true);

		Location location = null;

		if (provider != null) {
			location = loctionManager.getLastKnownLocation(provider);
		}

		return location;
	}
}
