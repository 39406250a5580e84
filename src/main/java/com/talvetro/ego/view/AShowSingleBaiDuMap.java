/*
 * Shows one scenic spot on a map, with a popup giving its name and address. onCreate starts the
 * map manager held on the application object and reads the ScenicData passed in the intent. It
 * converts that data's latitude and longitude strings to a point, adds one marker overlay and
 * centres the map there. It then anchors the popup over the point and shows it at once. Giving a
 * marker focus moves the popup to that marker through the focus listener, the popup's button
 * closes the screen, and onDestroy stops the map manager.
 */
package com.talvetro.ego.view;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.ItemizedOverlay.OnFocusChangeListener;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.MapView.LayoutParams;
import com.baidu.mapapi.OverlayItem;
import com.talvetro.ego.model.ScenicData;

import java.io.File;
import java.util.Date;
import java.util.List;

public class AShowSingleBaiDuMap extends MapActivity {

	private MapView mMapView;
	private String phonenumber;
	private Button mapmore;
	private String currentlon;
	private String currentlat;

	private MediaScannerConnection mScanner;
	private Context mContext;
	public ImageView mTmpView;
	ProgressDialog dialog;
	boolean ismainFrameActivity;

	private MapController mMapCtrl;

	/**
	 * The popup is inflated once in onCreate and reused for every focused marker. Its layout
	 * params carry the map point it is anchored to.
	 */
	private View popView = null;
	private BaiDuMapOverlay overlay;

	private ScenicData msenicdetails;

	/**
	 * The popup is hidden first, so losing focus (newFocus is null) leaves it hidden. When a
	 * marker gains focus, the popup is anchored to the marker's point and gets its title. The
	 * description line is shown only when the snippet is non-empty.
	 */
	private final OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
		@Override
		public void onFocusChanged(final ItemizedOverlay overlay,
				final OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				final LayoutParams geoLP = (LayoutParams) popView
						.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				final TextView title = (TextView) popView
						.findViewById(R.id.position_title);

				title.setText(newFocus.getTitle());
				final TextView desc = (TextView) popView
						.findViewById(R.id.position_text);
				if ((newFocus.getSnippet() != null)
						&& !(newFocus.getSnippet().length() == 0)) {
					desc.setVisibility(View.VISIBLE);
					desc.setText(newFocus.getSnippet());
				} else {
					desc.setVisibility(View.GONE);
				}
				// The new point takes effect only once the changed layout params are passed back
				// through updateViewLayout.
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}

	};
	String currentcity = null;
	List<ScenicData> scenicList = null;
	private BMapApiDemoApp app;

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showsinglebaidumap);

		
		app = (BMapApiDemoApp) this.getApplication();
		// The manager lives on the application object. It is created and initialised only when
		// this activity finds it null; otherwise the existing one is reused.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey,
					new BMapApiDemoApp.MyGeneralListener());
		}
		// The manager is started before initMapActivity binds this activity to it.
		app.mBMapMan.start();
		// 如果使用地图SDK，请初始化地图Activity
		super.initMapActivity(app.mBMapMan);
		

		this.mContext = this;
		Log.i("MainActivity", "AShowSingleMaponCreate");
		currentlon = String.valueOf(CommonActivity.mCurrentLon);
		currentlat = String.valueOf(CommonActivity.mCurrentLat);

		// The launching intent must carry a ScenicData extra under this key. Without extras,
		// getExtras returns null and onCreate throws.
		msenicdetails = (ScenicData) getIntent().getExtras().get("ScenicData");

		mMapView = (MapView) findViewById(R.id.showmapview);
		mMapView.setDrawingCacheEnabled(true);// 将需要输出的图像保存到缓存中，使之生成一个缓存图像。
		mMapCtrl = mMapView.getController();
		mMapCtrl.setZoom(13);// 设置地图初始缩放级别为13
		overlay = new BaiDuMapOverlay(getResources().getDrawable(
				R.drawable.maps));

		// Create the item View for show when an item was selected
		this.popView = getLayoutInflater().inflate(
				R.layout.overlay_item_single, null);
		// Initial the visibility property to gone
		this.popView.setVisibility(View.GONE);

		// 81: bottom, centered horizontally
		this.mMapView.addView(this.popView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				81));

		// GeoPoint takes integer microdegrees, so each decimal degree is multiplied by one million
		// and truncated; a latitude string "39.915" becomes 39915000. A non-numeric string makes
		// Double.valueOf throw NumberFormatException.
		GeoPoint point = new GeoPoint((int) (Double.valueOf(msenicdetails
				.getLat()) * 1E6),
				(int) (Double.valueOf(msenicdetails.getLongs()) * 1E6));
		Toast.makeText(this,
				"纬度: " + Double.valueOf(msenicdetails.getLat()) + " 经度:"
						+ Double.valueOf(msenicdetails.getLongs()),
				Toast.LENGTH_LONG).show();

		overlay.setOnFocusChangeListener(onFocusChangeListener);

		// The snippet is empty, so if this marker later gains focus, the focus listener hides the
		// description line.
		overlay.addOverlay(point, msenicdetails.getScenicName(), "");
		mMapCtrl.animateTo(point);// 设置地图中心点
		mMapView.getOverlays().add(overlay);

		View more = popView.findViewById(R.id.scenic_audio_buttom);

		// The popup was added with no point, so here it is anchored to the spot before it is
		// shown. Unlike later focus changes, the description line shows the address rather than
		// the snippet.
		LayoutParams geoLP = (LayoutParams) this.popView.getLayoutParams();
		geoLP.point = point;
		final TextView title = (TextView) this.popView
				.findViewById(R.id.position_title);

		title.setText(msenicdetails.getScenicName());
		final TextView desc = (TextView) this.popView
				.findViewById(R.id.position_text);
		desc.setText(msenicdetails.getScenic_address());
		popView.setVisibility(View.VISIBLE);
		mMapView.updateViewLayout(popView, geoLP);

		refreshMapView();
		final View gotoinfo = popView.findViewById(R.id.gotoinfoscenic);
		gotoinfo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				AShowSingleBaiDuMap.this.finish();
				
			}
		});
	}

	/**
	 * 获取View的缓存图像
	 * 
	 * @return 一个Bitmap图片
	 */
	private Bitmap getViewBitmap(final View v) {
		// Returns null when the view's drawing cache is disabled or no cache image could be built.
		// Otherwise the cache is rebuilt on a transparent background and copied with createBitmap,
		// because destroyDrawingCache releases the cache right after. After a successful copy, the
		// view's caching flag and background colour are put back.
		Bitmap bitmap = null;
		if (v.isDrawingCacheEnabled()) {
			v.clearFocus();
			v.setPressed(false);
			final boolean willNotCache = v.willNotCacheDrawing();
			v.setWillNotCacheDrawing(false);

			// Reset the drawing cache background color to fully transparent
			// for the duration of this operation
			final int color = v.getDrawingCacheBackgroundColor();
			v.setDrawingCacheBackgroundColor(0);
			// A cache that was built on a non-transparent background is discarded, so the rebuild
			// uses the transparent colour.
			if (color != 0) {
				v.destroyDrawingCache();
			}
			v.buildDrawingCache();
			final Bitmap cacheBitmap = v.getDrawingCache();
			if (cacheBitmap != null) {
				bitmap = Bitmap.createBitmap(cacheBitmap);
				v.destroyDrawingCache();
				v.setWillNotCacheDrawing(willNotCache);
				v.setDrawingCacheBackgroundColor(color);
			}
		}
		return bitmap;
	}

	/**
	 * 检测SDcard的可用性
	 * 
	 * @return true 为可用 ，false不可用
	 */

	public synchronized static boolean detectSDCardAvailability() {
		// Availability is tested by creating an empty file in external storage, named after the
		// current time in milliseconds with a .test suffix, and then deleting it. The result is
		// true only if createNewFile made a new file. It is false if such a file already existed
		// or if any exception was thrown.
		boolean flag = false;
		try {
			// 在SD卡上创建一个测试文件
			final Date now = new Date();
			final long times = now.getTime();
			final String fileName = Environment.getExternalStorageDirectory()
					.getPath() + "/" + times + ".test";
			final File file = new File(fileName);
			flag = file.createNewFile();
			file.delete();
			return flag;
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return flag;

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Turns on the zoom controls and live traffic, turns off satellite and street view, then
	 * redraws the map.
	 */
	private void refreshMapView() {
		mMapView.displayZoomControls(true);// 内置方法，缩放控件
		mMapView.setBuiltInZoomControls(true);
		mMapView.setSatellite(false);// 内置方法，卫星地图
		mMapView.setTraffic(true);// 内置方法，实时路况
		mMapView.setStreetView(false);// 内置方法，实景地图
		mMapView.invalidate();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mMapView = null;
		popView = null;
		overlay = null;
		// Stops the manager that onCreate started and calls the application's onTerminate.
		app.mBMapMan.stop();
		app.onTerminate();
	}
}
