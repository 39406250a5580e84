/*
 * Shows one scenic spot on a map, with a popup giving its name and address. onCreate reads the
 * ScenicData passed in the intent and converts its latitude and longitude strings to a point
 * through CommonUtil. It adds one marker at that point, centres the map there, and anchors the
 * popup to the point so that it shows straight away. The focus listener moves the popup to
 * whichever marker gains focus, and the popup's button closes the screen. onDestroy only drops the
 * activity's references to the map view, popup and overlay.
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

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.ItemizedOverlay.OnFocusChangeListener;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MapView.LayoutParams;
import com.google.android.maps.OverlayItem;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.ScenicData;

import java.io.File;
import java.util.Date;
import java.util.List;

public class AShowSingleMap extends MapActivity {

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
	 * The popup is inflated once and shared by the initial display and by every later focus
	 * change. Its layout params hold the map point it follows.
	 */
	private View popView = null;
	private MapOverlay overlay;

	private ScenicData msenicdetails;

	/**
	 * The popup is hidden on every focus change, so a null newFocus simply leaves it hidden. For a
	 * focused marker, the popup is moved to the marker's point and shows its title. The
	 * description line appears only for a non-empty snippet.
	 */
	private final OnFocusChangeListener onFocusChangeListener = new OnFocusChangeListener() {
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
					desc.setVisibility(android.view.View.VISIBLE);
					desc.setText(newFocus.getSnippet());
				} else {
					desc.setVisibility(android.view.View.GONE);
				}
				// Assigning geoLP.point alone does not move the popup; passing the params through
				// updateViewLayout applies the change.
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}

	};
	String currentcity = null;
	List<ScenicData> scenicList = null;

	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.showsinglemap);

		this.mContext = this;
		Log.i("MainActivity", "AShowSingleMaponCreate");
		currentlon = String.valueOf(CommonActivity.mCurrentLon);
		currentlat = String.valueOf(CommonActivity.mCurrentLat);

		// A ScenicData extra under this key is required. If the intent has no extras, the get call
		// throws and the screen does not open.
		msenicdetails = (ScenicData) getIntent().getExtras().get("ScenicData");

		mMapView = (MapView) findViewById(R.id.showmapview);
		mMapView.setDrawingCacheEnabled(true);// 将需要输出的图像保存到缓存中，使之生成一个缓存图像。
		mMapCtrl = mMapView.getController();
		mMapCtrl.setZoom(13);// 设置地图初始缩放级别为13
		overlay = new MapOverlay(getResources().getDrawable(R.drawable.maps));

		// Create the item View for show when an item was selected
		this.popView = getLayoutInflater().inflate(
				R.layout.overlay_item_single, null);
		// Initial the visibility property to gone
		this.popView.setVisibility(View.GONE);

		// The popup is added with no map point and bottom-centre alignment. Its point is filled in
		// further down, once the spot's coordinates are known.
		this.mMapView.addView(this.popView, new MapView.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null,
				MapView.LayoutParams.BOTTOM_CENTER));

		// Latitude is passed first, then longitude. Both strings must parse as doubles, or
		// Double.valueOf throws NumberFormatException.
		GeoPoint point = CommonUtil.convertToGeoPoint(
				Double.valueOf(msenicdetails.getLat()),
				Double.valueOf(msenicdetails.getLongs()));
		Toast.makeText(this,
				"纬度: " + Double.valueOf(msenicdetails.getLat()) + " 经度:"
						+ Double.valueOf(msenicdetails.getLongs()),
				Toast.LENGTH_LONG).show();

		overlay.setOnFocusChangeListener(onFocusChangeListener);

		// With an empty snippet, a later focus change on this marker hides the description line.
		overlay.addOverlay(point, msenicdetails.getScenicName(), "");
		mMapCtrl.animateTo(point);// 设置地图中心点
		mMapView.getOverlays().add(overlay);

		View more = popView.findViewById(R.id.scenic_audio_buttom);

		// These params are the same object that addView registered, so setting the point and then
		// calling updateViewLayout anchors the popup to the spot. Here the description shows the
		// address, not the snippet.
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
				AShowSingleMap.this.finish();
			}
		});
	}

	/**
	 * 获取View的缓存图像
	 * 
	 * @return 一个Bitmap图片
	 */
	private Bitmap getViewBitmap(final View v) {
		// Returns null unless the drawing cache is enabled and a cache bitmap is built. The cache
		// is rebuilt on a transparent background and copied, because destroyDrawingCache frees the
		// original. The caching flag and background colour are restored only after a copy is made.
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
			// A cache drawn on a non-transparent background is thrown away, so the rebuild uses
			// the transparent colour.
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
		// Writes and then deletes an empty file named with the current millisecond time and a
		// .test suffix in external storage. The method returns true only when that file was newly
		// created. A name clash with an existing file, or any exception, gives false.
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

	/**
	 * No route is drawn on this screen, so false is reported to the map activity.
	 */
	protected boolean isRouteDisplayed() {
		return false;
	}

	/**
	 * Enables the zoom controls and traffic layer, disables satellite and street view, and forces
	 * a redraw.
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
	}

}
