/*
 * Shows a city's scenic spots as map markers, each with a tappable title bubble, loading them in
 * pages. onResume requests the spots for GlobalStatic.scenicCityId from ScenicBiz, which calls
 * back nofifyWhenCityScenicDataReady. The callback appends to listScenic and posts message 1 to
 * myHandler, which rebuilds every marker and bubble and then hides the progress dialog. The more
 * button asks for the next page by offset. The more-city button opens OtherCityActivity, whose
 * result updates the global city id so the next onResume reloads.
 */
package com.talvetro.ego.view.scenic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.view.MapOverlay;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.List;

public class MapScenicActivity extends MapActivity implements
		ScenicOfCityDataReadyInterface {
	private String cityId;
	private String cityName;
	
	private TextView titleName;
	private Button moreCityButton;
	
	private View mapmore;
	private MapOverlay overlay;
	private View popView;
	private MapView mMapView;
	private MapController mMapCtrl;
	private List<Overlay> overlays;
	private ProgressDialog progressDialog;
	
	List<ScenicData> listScenic = new ArrayList<ScenicData>();
		
	/**
	 * popView here is the bubble inflated last by showPopTitle. On focus it moves to the focused
	 * marker and is retagged with the spot whose converted coordinates equal the marker point, so
	 * a click opens that spot.
	 */
	private ItemizedOverlay.OnFocusChangeListener onFocusChangeListener = new ItemizedOverlay.OnFocusChangeListener() {
		public void onFocusChanged(ItemizedOverlay overlay,
				OverlayItem newFocus) {
			if (popView != null) {
				popView.setVisibility(View.GONE);
			}
			if (newFocus != null) {
				MapView.LayoutParams geoLP = (MapView.LayoutParams) popView.getLayoutParams();
				geoLP.point = newFocus.getPoint();
				for (ScenicData scenicData : listScenic) {
					// Spots with a longitude string of two characters or fewer get no marker in
					// showPopTitle, so they are skipped here too.
					if (scenicData.getLongs().length() > 2 && CommonUtil.convertToGeoPoint(Double.valueOf(scenicData.getLat()),
							Double.valueOf(scenicData.getLongs())).equals(newFocus.getPoint())) {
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
	
	private android.view.View.OnClickListener onMapScenicClick = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ScenicData mScenicData = (ScenicData) v.getTag();
			Intent intent = new Intent();
			intent.putExtra("scenicData", mScenicData);
			intent.setClass(MapScenicActivity.this,DetailScenicActivity.class); 
			startActivity(intent);
		}
	};
	
	@Override
	protected boolean isRouteDisplayed() {
		return false;
	};
	
	//更新地图数据
    Handler myHandler = new Handler() {
		// Message 1 redraws from listScenic and then queues 3 to hide the dialog; 2 shows the
		// shared progress dialog, creating it once; 3 dismisses it. Case 1 does nothing once
		// onDestroy has set mMapView to null.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (mMapView == null)
					break;
				showPopTitle(listScenic);
				refreshMapView();
				myHandler.sendEmptyMessage(3);
				break;
			case 2:{//弹出进度条  
				if(progressDialog == null){
					progressDialog = new ProgressDialog(MapScenicActivity.this);
					progressDialog.setCancelable(true);//设置可以取消 
				}
				
				progressDialog.setMessage("正在加载数据...请稍后..");
				progressDialog.show();
				break;}
			case 3:{//去掉进度条       
				if (progressDialog != null) 
					progressDialog.dismiss();  
				break;}
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// The show request is queued, so the dialog appears only after onCreate returns and the
		// content view exists.
		myHandler.sendEmptyMessage(2);
		setContentView(R.layout.showmoremap);

		titleName = (TextView) findViewById(R.id.title_name);
		mMapView = (MapView) findViewById(R.id.showmapview);

		mapmore = findViewById(R.id.mapmore);
		mapmore.setOnClickListener(onMoreClickListener);

		overlays = mMapView.getOverlays();
		
		moreCityButton = (Button) findViewById(R.id.more_city);
		moreCityButton.setOnClickListener(onMoreCityClick);		
	}
	
	@Override
	protected void onResume() {
	    super.onResume();
		
		// On the first resume cityId is null, so spots load unless the global id is also null.
		// Later resumes reload only when the global id is not the same string object as cityId, as
		// after a city is picked in OtherCityActivity.
		if(cityId != GlobalStatic.scenicCityId){
			// Markers, bubbles and spots of the old city are dropped before the new city's spots
			// are requested.
			listScenic.clear();
			mMapView.removeAllViews();
			overlays.clear();
		
			cityId = GlobalStatic.scenicCityId;
			cityName = GlobalStatic.cityname;
			titleName.setText(cityName);
		    try {
				ScenicData scenicData = new ScenicData();
				scenicData.setCityId(cityId);
				
				ScenicBiz scenicBiz = new ScenicBiz(this);
				scenicBiz.getScenicList(scenicData, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (progressDialog != null)
			progressDialog.dismiss();
		listScenic.clear();
		mMapView.removeAllViews();
		overlays.clear();
		mMapView = null;
	}
	
	/**
	 * 根据获取的景点数据在Map中定位并弹出 气泡
	 * @param listScenic 景点数据集合
	 */
	public void showPopTitle(List<ScenicData> listScenic) {
		// Each spot gets its own MapOverlay with one marker and its own bubble view. Zoom is reset
		// to 13 and the map animated to each point in turn, so it ends centred on the last spot
		// drawn.
		for (ScenicData scenicData : listScenic) {
			if(scenicData.getLongs().length() > 2) {
				mMapView.setDrawingCacheEnabled(true);
				mMapCtrl = mMapView.getController();
				mMapCtrl.setZoom(13);
				overlay = new MapOverlay(getResources().getDrawable(R.drawable.maps));
				popView = getLayoutInflater().inflate(R.layout.overlay_item_single, null);
				popView.setTag(scenicData);
				popView.setOnClickListener(onMapScenicClick);
				MapView.LayoutParams geoLP = new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT, 
						MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER);
				mMapView.addView(popView, geoLP);
				GeoPoint point = CommonUtil.convertToGeoPoint(Double.valueOf(scenicData.getLat()), 
						Double.valueOf(scenicData.getLongs()));
				overlay.setOnFocusChangeListener(onFocusChangeListener);
				overlay.addOverlay(point, scenicData.getScenicName(), "");
				mMapCtrl.animateTo(point);
				overlays.add(overlay);
				
				// Pins the bubble to the spot's point; the params were created with a null point
				// just above.
				MapView.LayoutParams geoLP2 = (MapView.LayoutParams) popView.getLayoutParams();
				geoLP2.point = point;
				TextView title = (TextView) popView.findViewById(R.id.position_title);
				title.setText(scenicData.getScenicName());
				mMapView.updateViewLayout(popView, geoLP2);				
			}
		}
	}

	
	private void refreshMapView() {
		mMapView.displayZoomControls(true);

		mMapView.setBuiltInZoomControls(true);

		mMapView.setSatellite(false);

		mMapView.setTraffic(true);

		mMapView.setStreetView(false);

		mMapView.invalidate();

	}
	
	private View.OnClickListener onMoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.mapmore:
				//弹出进度条  
				myHandler.sendEmptyMessage(2);
								
				// Popups and overlays are removed because showPopTitle rebuilds them for the whole listScenic,
				// which holds every page loaded so far.
				mMapView.removeAllViews();
				overlays.clear();
				
				try {
					ScenicData scenicData = new ScenicData();
					scenicData.setCityId(cityId);
					// The offset is the count already loaded: with 20 spots on the map it asks for
					// spots from index 20, and the callback appends them.
					scenicData.setmOffset(listScenic.size());

					ScenicBiz scenicBiz = new ScenicBiz(MapScenicActivity.this);
					scenicBiz.getScenicList(scenicData,MapScenicActivity.this);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void nofifyWhenCityScenicDataReady(List<ScenicData> listScenicTemp) {
		// Appends rather than replaces, so paging adds to earlier results; the redraw is posted to
		// myHandler instead of being done here.
		listScenic.addAll(listScenicTemp);
		myHandler.sendEmptyMessage(1);
	}
	
	protected View.OnClickListener onMoreCityClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			
			intent.setClass(MapScenicActivity.this, OtherCityActivity.class);
			startActivityForResult(intent, 0);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (resultCode) {
		case Activity.RESULT_OK:{
			// onActivityResult runs before onResume, so this dialog is dismissed by the redraw
			// that follows the reload onResume starts for the new id.
			myHandler.sendEmptyMessage(2);
			
			Bundle bundle = data.getExtras();
			String cityId = bundle.getString("cityId");
			String cityName = bundle.getString("cityName");
			// A name ending in 市 loses that last character before it is stored and shown.
			if(cityName.endsWith("市")){
				cityName = cityName.substring(0, cityName.length()-1);
			}
			GlobalStatic.scenicCityId = cityId;
			GlobalStatic.cityname = cityName;
			titleName.setText(cityName);
		}
			break;
		}
	}
}
