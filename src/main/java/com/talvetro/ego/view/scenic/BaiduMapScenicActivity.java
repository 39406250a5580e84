/*
 * Shows the scenic spots of the city held in GlobalStatic as markers on a Baidu map, each with a
 * pop-up title that opens DetailScenicActivity when tapped. onResume starts a load only when the
 * global city id differs from the one shown. Results arrive through nofifyWhenCityScenicDataReady
 * and are appended to listScenic. A handler message then redraws every marker on the UI thread.
 * The "more" button asks for the next page, offset by how many spots are already loaded.
 */
package com.talvetro.ego.view.scenic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapActivity;
import com.baidu.mapapi.MapController;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;
import com.baidu.mapapi.OverlayItem;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.BaiDuMapOverlay;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.List;

public class BaiduMapScenicActivity extends MapActivity implements ScenicOfCityDataReadyInterface {

	/** 百度地图 */
	private MapView mMapView;
	private MapController mMapCtrl;
	private BaiDuMapOverlay overlay;
	private List<Overlay> overlays;

	private BMapApiDemoApp app;
	private View popView;
	private String cityId;
	private String cityName;

	/**
	 * Collects every page loaded for the current city and is cleared only when the city changes.
	 * It is used both to redraw all markers and to map a focused point back to its data.
	 */
	List<ScenicData> listScenic = new ArrayList<ScenicData>();

	/**
	 * Hides the current pop-up, then moves it over the newly focused marker. popView is whichever
	 * view showPopTitle inflated last.
	 */
	private ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {

		@Override
		public void onFocusChanged(ItemizedOverlay overlay, OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}

			if (newFocus != null) {

				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				for (ScenicData scenicData : listScenic) {
					// Rebuilds each point the same way showPopTitle does, with degrees times 1E6
					// truncated to int, so GeoPoint equality can match the focused item. The
					// length check is the same skip rule. The matched data becomes the pop-up's
					// tag, which the click listener reads.
					if (scenicData.getLongs().length() > 2 && new GeoPoint((int) (Double.valueOf(scenicData.getLat()) * 1E6),
							(int) (Double.valueOf(scenicData.getLongs()) * 1E6)).equals(newFocus.getPoint())) {
						popView.setTag(scenicData);
						break;
					}
				}
				TextView title = (TextView) popView.findViewById(R.id.position_title);
				title.setText(newFocus.getTitle());
				mMapView.updateViewLayout(popView, geoLP);
				popView.setVisibility(View.VISIBLE);
			}
		}

	};
	
	private View.OnClickListener onMapScenicClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ScenicData mScenicData = (ScenicData) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("scenicData", mScenicData);
			intent.setClass(BaiduMapScenicActivity.this, DetailScenicActivity.class);
			startActivity(intent);
		}
	};
	
	private View mapmore;

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.showmorebaidumap);

		// The BMapManager lives on the application object, so it is created and initialised only
		// the first time and shared afterwards. It is started on every create before
		// initMapActivity receives it.
		app = (BMapApiDemoApp) this.getApplication();
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		super.initMapActivity(app.mBMapMan);

		mMapView = (MapView) findViewById(R.id.showmapview);
		
		mapmore = findViewById(R.id.mapmore);
		mapmore.setOnClickListener(onMoreClickListener);
		
		// Keeps the list returned by the map view, so the later clear and add calls act on it
		// directly.
		overlays = mMapView.getOverlays();

	}

	@Override
	protected void onResume() {
		super.onResume();

		// This compares the text of the ids, so only a different city triggers a reload.
		if(cityId == null ? GlobalStatic.scenicCityId != null : !cityId.equals(GlobalStatic.scenicCityId)){
			cityId = GlobalStatic.scenicCityId;
			cityName = GlobalStatic.cityname;
			// Resets everything for the new city, so paging offsets start again at zero and the
			// old markers and pop-ups go away.
			listScenic.clear();
			mMapView.removeAllViews();
			overlays.clear();
			
			try {
				ScenicData scenicData = new ScenicData();
				scenicData.setCityId(cityId);
				ScenicBiz scenicBiz = new ScenicBiz(BaiduMapScenicActivity.this);
				// Passes this activity as the callback; the loaded list comes back through
				// nofifyWhenCityScenicDataReady.
				scenicBiz.getScenicList(scenicData, this);
				
			}catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

	/**
	 * Rebuilds every marker from the whole list on each call, skipping entries whose longitude
	 * text has two characters or fewer. Each spot gets its own overlay and its own tagged pop-up
	 * view. The zoom is set to 13 and the map animates to each point in turn, so it ends centred
	 * on the last spot plotted.
	 */
	public void showPopTitle(List<ScenicData> scenicList) {

		overlays.clear();
		for (final ScenicData scenicData : scenicList) {
			if (scenicData.getLongs().length() > 2) {
				mMapView.setDrawingCacheEnabled(true);

				mMapCtrl = mMapView.getController();
				mMapCtrl.setZoom(13);
				overlay = new BaiDuMapOverlay(getResources().getDrawable(R.drawable.maps));
				popView = getLayoutInflater().inflate(R.layout.overlay_item_single, null);
				popView.setTag(scenicData);
				popView.setOnClickListener(onMapScenicClick);
				mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, MapView.LayoutParams.WRAP_CONTENT, null,
						MapView.LayoutParams.BOTTOM_CENTER));
				// Converts degrees to integer microdegrees; for example a longitude of "116.404"
				// becomes 116404000.
				GeoPoint point = new GeoPoint((int) (Double.valueOf(scenicData.getLat()) * 1E6), (int) (Double.valueOf(scenicData.getLongs()) * 1E6));

				overlay.setOnFocusChangeListener(onFocusChangeListener);

				overlay.addOverlay(point, scenicData.getScenicName(), "");
				mMapCtrl.animateTo(point);
				overlays.add(overlay);

				/** 设置点信息 */
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				geoLP.point = point;
				TextView title = (TextView) popView.findViewById(R.id.position_title);
				title.setText(scenicData.getScenicName());
				mMapView.updateViewLayout(popView, geoLP);
			}

		}
	}

	private void refreshMapView() {
		mMapView.displayZoomControls(true);
		mMapView.setBuiltInZoomControls(true);
		mMapView.setTraffic(true);
		mMapView.invalidate();
	}

	/**
	 * Created with the activity on the UI thread, so message 1 redraws there even when the data
	 * callback ran on another thread.
	 */
	Handler myHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				showPopTitle(listScenic);
				refreshMapView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	private View.OnClickListener onMoreClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mapmore:
				
				// Drops the existing pop-ups, because the next redraw recreates them for the whole
				// list.
				mMapView.removeAllViews();
				try{
					
					ScenicData scenicData = new ScenicData();
					scenicData.setCityId(cityId);
					// The offset is the number of spots already held; with 20 loaded, the next
					// page starts at 20.
					scenicData.setmOffset(listScenic.size());
					ScenicBiz scenicBiz = new ScenicBiz(BaiduMapScenicActivity.this);
					scenicBiz.getScenicList(scenicData, BaiduMapScenicActivity.this);
					BaiduMapScenicActivity.super.initMapActivity(app.mBMapMan);
				}catch (Exception e) {
					e.printStackTrace();
				}
				break;

			}
		}
	};

	/**
	 * Appends rather than replaces, so the pages add up. Drawing is left to the handler.
	 */
	public void nofifyWhenCityScenicDataReady(List<ScenicData> data) {
		listScenic.addAll(data);
		myHandler.sendEmptyMessage(1);
	}

}
