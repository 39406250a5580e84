/*
 * Base activity for secondary screens that keeps its own history of content views, so one activity
 * can switch layouts and step back through them. Both setContentView overrides show a view and
 * push it onto mIdStack. The back key pops to the previous view while more than one view remains;
 * otherwise it stops the music service and finishes. The class also holds a shared progress dialog
 * and helpers to start activities, fetch bitmaps, check connectivity, recycle background bitmaps
 * and read a last known location. showMap opens either an external route view or the in-app map.
 * The music service is stopped in onStart, onDestroy and on quit, and audio is stopped when the
 * stack moves to another view.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.talvetro.ego.common.Music;
import com.talvetro.ego.common.MusicService;
import com.talvetro.ego.model.ScenicData;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Stack;
import java.util.TimerTask;

/**
 * 二级Activity的基类
 */
public abstract class CommonActivity extends Activity {

	protected LocationManager mLocationManager;

	/** 当前定位提供,局部 */
	protected String mLocationPrivider = "";
	protected Location mLocation = null;
	/** 当前纬度 */
	protected static double mCurrentLat = 0;
	/** 当前经度 */
	protected static double mCurrentLon = 0;
	/** 当前纬度 */
	protected static double mGPSLat = 0;
	/** 当前经度 */
	protected static double mGPSLon = 0;

	protected static int mCurrentAreaPosition = 0;

	/** 当前经纬度 */
	protected GeoPoint mCurrentGeoPoint = null;

	/** 全局的,搜索标题 */
	protected static String mSearchTitle = "";
	protected ProgressDialog mProgressDialog;

	protected Music music;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The dialog is created before super.onCreate, so it exists for any subclass code.
		// requestWindowFeature must run before content is set, which subclasses do after calling
		// super.
		mProgressDialog = new ProgressDialog(this);
		mProgressDialog.setCancelable(true);
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	public void showProgressDialog(String msg) {

		mProgressDialog.setMessage(msg);
		mProgressDialog.show();
	}

	public void dismissDialog() {
		mProgressDialog.dismiss();
	}

	public boolean isShowing() {
		return mProgressDialog.isShowing();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Back is consumed in both branches (flag stays true), so the platform's default back handling
	 * never runs for this activity; other keys go to super.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (KeyEvent.KEYCODE_BACK == keyCode) {

			if (hasPreviousContent()) {
				previousContent();
			} else {
				quitApplication();
			}
		} else {
			flag = super.onKeyDown(keyCode, event);
		}
		return flag;
	}

	/** 返回上一个界面,作为此Activity的返回,还是先判断 */
	public void previousContent() {
		// With only one view left nothing happens, so the first screen is never popped. Example:
		// stack [A,B,C] pops C and shows B, leaving [A,B].
		if (mIdStack.size() > 1) {
			mIdStack.pop();
			View view = mIdStack.peek();
			if (view != null) {
				stopPayAudio();
				// super.setContentView is called so the view being restored is not pushed onto the
				// stack again.
				super.setContentView(view);
			}

		}

	}

	/** 是否还有上一个界面可以返回 */
	public boolean hasPreviousContent() {
		return mIdStack.size() > 1;
	}

	public void showFirstContent() {
		if (mIdStack.size() > 1) {
			// Example: [A,B,C] pops twice down to [A] and shows A. Audio is stopped even if the
			// first element is null.
			View view = mIdStack.firstElement();
			while (mIdStack.size() > 1) {
				mIdStack.pop();
			}
			stopPayAudio();
			if (view != null) {
				super.setContentView(view);
			}

		}
	}
	/**
	 * Empties the history so the next setContentView starts a new back sequence.
	 */
	public void setPushStack() {
		
		if (mIdStack.size() > 0) {
			mIdStack.clear();
		}
	}

	private void quitApplication() {
		stopService(new Intent(this, MusicService.class));
		this.finish();
	}

	/**
	 * Returns null on any exception; the stream is closed and the connection disconnected in
	 * finally on every path.
	 */
	public Bitmap getBitmap(String img_Url) {
		Bitmap bit = null;
		HttpURLConnection conn = null;
		InputStream s = null;
		try {
			URL url = new URL(img_Url);
			conn = (HttpURLConnection) url
					.openConnection();
			conn.connect();

			s = conn.getInputStream();
			BitmapFactory.Options op = getoptions();

			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.outHeight = op.outHeight;
			opt.outWidth = op.outWidth;
			bit = BitmapFactory.decodeStream(s, null, opt);
			conn.disconnect();
		} catch (Exception e) {
		} finally {
			if (s != null) {
				try {
					s.close();
				} catch (Exception e) {
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		return bit;
	}

	// 读取默认图片的宽和高
	private BitmapFactory.Options getoptions() {

		BitmapFactory.Options option = new BitmapFactory.Options();
		// With inJustDecodeBounds set, only the bounds of the default photo are read into outWidth
		// and outHeight; no pixels are decoded.
		option.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(),
				R.drawable.img_default_photo, option);
		return option;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopService(new Intent(this, MusicService.class));

	}

	/**
	 * 停止音频播放
	 */

	public void stopPayAudio() {
		// Two players are checked: the streamer's player and the plain mediaPlayer. Each is
		// stopped only when it exists and is currently playing.
		MusicService.flag = true;
		if (MusicService.music != null) {
			if (MusicService.music.audioStreamer != null) {
				if (MusicService.music.audioStreamer.getMediaPlayer() != null
						&& MusicService.music.audioStreamer.getMediaPlayer()
								.isPlaying()) {
					MusicService.music.audioStreamer.getMediaPlayer().stop();
				}
			}

			if (MusicService.music.mediaPlayer != null
					&& MusicService.music.mediaPlayer.isPlaying()) {
				MusicService.music.mediaPlayer.stop();
			}
		}
	}

	protected void newIntent(Class<?> target) {
		newActivity(target);
	}

	protected void newIntent(String action, Uri uri) {
		Intent intent = new Intent(action, uri);
		startActivity(intent);
	}

	protected void showMsg(String msg) {
		String tempTitle = msg;

		if (!msg.equals("我的最愛添加成功") && !msg.equals("我的最愛添加失敗")) {
			msg.equals("已經加入我的最愛");
		}

		// The toast shows the message unchanged with three trailing spaces, centred with a 5-pixel
		// offset.
		Toast toast = Toast.makeText(this.getApplicationContext(), tempTitle
				+ "   ", Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 5, 5);
		toast.show();
	}

	/**
	 * 启动Activity
	 * 
	 * @param cl
	 *            要启动的Activity
	 * @param bundle
	 *            参数集合
	 */
	public void newActivity(Class<?> cl, Bundle bundle) {
		Intent mIntent = new Intent(this, cl);
		Bundle extras = mIntent.getExtras();
		// When the intent has no extras yet, the bundle becomes its extras; otherwise the bundle's
		// entries are merged into the existing ones.
		if (null == extras) {
			mIntent.replaceExtras(bundle);
		} else {
			extras.putAll(bundle);
		}
		executeActivity(mIntent);
	}

	/**
	 * 启动Activity
	 * 
	 * @param cl
	 *            要启动的Activity
	 */

	public void newActivity(Class<?> cl) {
		Intent mIntent = new Intent(this, cl);
		executeActivity(mIntent);
	}

	public void newActivity(Intent mIntent) {
		executeActivity(mIntent);
	}

	/**
	 * 执行启动Activity
	 * 
	 * @param mIntent
	 */
	private void executeActivity(Intent mIntent) {
		// setFlags replaces any flags already on a passed-in intent. SINGLE_TOP together with
		// REORDER_TO_FRONT brings an existing instance of the target forward instead of stacking a
		// new one.
		mIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP
				| Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(mIntent);
		Resources.getSystem().flushLayoutCache();
	}

	public Stack<View> mIdStack = new Stack<View>();

	public void setContentView(View view) {
		super.setContentView(view);
		mIdStack.add(view);
	}

	public void setContentView(int layoutResID) {
		// The view is inflated without a parent so it can be kept on mIdStack and attached again
		// later by previousContent or showFirstContent.
		View view = ((LayoutInflater) getSystemService("layout_inflater"))
				.inflate(layoutResID, null, false);
		super.setContentView(view);
		mIdStack.add(view);

	}

	protected String tempTitle;

	public String getMSISDN() {
		TelephonyManager telephonyManager = ((TelephonyManager) getSystemService("phone"));
		// Despite the method name, this returns TelephonyManager.getDeviceId(), the device
		// identifier.
		String mobPhoneNumber = telephonyManager.getDeviceId();

		return mobPhoneNumber;
	}

	public boolean detectInternet(Activity revActivity) {
		ConnectivityManager cwjManager = (ConnectivityManager) revActivity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cwjManager.getActiveNetworkInfo();
		// Returns true only when an active network exists and is both available and connected;
		// roaming does not change the result.
		if (cwjManager != null && info != null) {
			if (info.isAvailable() && info.isConnected()) {
				if (info.isRoaming()) {
				}
			} else {

				return false;
			}
		} else {

			return false;
		}

		return true;
	}

	public void recycleBackgroundBitmap(int bgId) {

		// The background is detached before its bitmap is recycled, so the view no longer refers
		// to it. The isRecycled checks make a second call harmless.
		View nowView = this.findViewById(bgId);
		if (nowView != null) {
			Drawable d = nowView.getBackground();
			nowView.setBackgroundDrawable(null);
			if (d != null && d instanceof BitmapDrawable) {
				Bitmap oldbm = ((BitmapDrawable) d).getBitmap();
				if (oldbm != null && !oldbm.isRecycled()) {
					oldbm.recycle();
				}

			}
		}

		// Also frees the bitmap that loadBackgroundBitmap stored in bgDrawable and drops the
		// reference.
		if (bgDrawable != null && bgDrawable.getBitmap() != null
				&& !bgDrawable.getBitmap().isRecycled()) {
			bgDrawable.getBitmap().recycle();
		}
		bgDrawable = null;
	}

	protected BitmapDrawable bgDrawable;

	@Override
	protected void onStart() {

		// The music service is stopped every time this activity becomes visible, before the rest
		// of start-up runs.
		stopService(new Intent(this, MusicService.class));
		super.onStart();
	}

	protected boolean selfLoadBackground = false;

	public void loadBackgroundBitmap(int drawableRes) {

		BitmapFactory.Options simpleOptions = new BitmapFactory.Options();

		Bitmap bgBitmap = BitmapFactory.decodeResource(this
				.getApplicationContext().getResources(), drawableRes,
				simpleOptions);
		// bgDrawable keeps the decoded bitmap until recycleBackgroundBitmap releases it.
		bgDrawable = new BitmapDrawable(bgBitmap);
	}

	public TypedValue getValue(int id, boolean resolveRefs)
			throws Resources.NotFoundException {

		TypedValue outValue = new TypedValue();

		getApplicationContext().getResources().getValue(id, outValue,
				resolveRefs);
		return outValue;
	}

	public final LocationListener mLocationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
		}

		public void onProviderDisabled(String provider) {

		}

		public void onProviderEnabled(String provider) {

		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	/**
	 * 获取当前位置信息
	 * 
	 * @return Location
	 */
	public Location getLocationPrivider(LocationManager locationManager) {
		Location location = null;
		try {
			Criteria mCriteria = new Criteria();
			mCriteria.setAccuracy(Criteria.ACCURACY_COARSE);
			mCriteria.setAltitudeRequired(false);
			mCriteria.setBearingRequired(false);
			mCriteria.setCostAllowed(true);
			mCriteria.setPowerRequirement(Criteria.POWER_LOW);
			// With enabledOnly set to true, only enabled providers are considered. Any exception
			// is printed and null is returned.
			mLocationPrivider = locationManager.getBestProvider(mCriteria, true);
			location = locationManager
					.getLastKnownLocation(mLocationPrivider);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return location;
	}

	/**
	 * Created with the activity, so its messages run on the main thread; message 1 dismisses the
	 * dialog that showMap opened.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				dialog.dismiss();

				break;
			default:
				break;
			}
		}
	};

	ProgressDialog dialog;

	public void showMap(ScenicData data) {

		dialog = new ProgressDialog(this);
		dialog.setMessage("正在定位中..");
		dialog.setCancelable(true);
		dialog.show();

		// The runnable is posted rather than run directly, so showMap returns before the location
		// lookup starts.
		handler.post(new MyRunable(data, this));

	}

	class MyRunable implements Runnable {
		ScenicData data;

		Activity activity;

		public MyRunable(ScenicData data, Activity activity) {
			this.data = data;
			this.activity = activity;
		}

		public void run() {
			// With a location fix, the dialog is dismissed and a route is opened in the external
			// maps activity, from the current coordinates to the ScenicData's latitude and
			// longitude. Without a fix, AShowSingleMap is opened with the data as the "ScenicData"
			// extra.
			LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			Location isCankLocationPro = ViewUitil
					.getCurrentLocation(locationManager);

			if (isCankLocationPro != null) {
				// 获取纬度
				latitude = isCankLocationPro.getLatitude();
				// 获取经度
				longitude = isCankLocationPro.getLongitude();

				handler.sendEmptyMessage(1);

				Intent intent1 = new Intent();
				intent1.setAction("android.intent.action.VIEW");
				intent1.setClassName("com.google.android.apps.maps",
						"com.google.android.maps.MapsActivity");

				intent1.setData(Uri.parse("http://ditu.google.cn/"
						+ "maps?f=d&" + "source=s_d&" + "saddr=" + latitude
						+ "," + longitude + "&daddr=" + data.getLat() + ","
						+ data.getLongs()));
				startActivity(intent1);
			} else {
				handler.sendEmptyMessage(1);
				Intent intent2 = new Intent(activity, AShowSingleMap.class);
				intent2.putExtra("ScenicData", data);
				startActivity(intent2);
			}

		}
	}

	/**
	 * When a Timer runs it, it dismisses the shared progress dialog.
	 */
	private class VideoTimerTask extends TimerTask {
		@Override
		public void run() {
			dismissDialog();
		}
	}

	/**
	 * Holds the last fix that MyRunable read, used as the route's start point.
	 */
	private double latitude;

	private double longitude;

	public IntentFilter disFilter;

	public static boolean cacheInSystem = false;

	public static boolean cacheInSdCard = false;
}
