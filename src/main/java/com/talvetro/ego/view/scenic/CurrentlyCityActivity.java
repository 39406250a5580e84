/*
 * Shows the scenic list for the city in GlobalStatic, opening DetailScenicActivity for a tapped
 * entry. On resume it picks the city either from a download record or by looking up the stored
 * city name. It may start a server refresh through updateData, or else load the local list by
 * name. Every result arrives at nofifyWhenCityScenicDataReady and is posted to myHandler, which
 * sets the adapter. A city picked in the base class's picker is written to GlobalStatic in
 * onActivityResult, and the following onResume loads it.
 */
package com.talvetro.ego.view.scenic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.adapter.scenic.ScenicListAdapter;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.util.List;

/**
 * 某个城市的展示界面
 * 
 * 
 */
public class CurrentlyCityActivity extends BaseScenicActivity implements ScenicOfCityDataReadyInterface {

	private ListView scenicListView;
	private FrameLayout progressBarLayout;
	private TextView curCity;
	private Button moreCityButton;
	/**
	 * Starts empty and afterwards holds the id last loaded.
	 */
	private String cityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycity_layout);

		progressBarLayout = (FrameLayout) findViewById(R.id.progressBarLayout);
		scenicListView = (ListView) findViewById(R.id.my_city_scenic_listview);
		curCity = (TextView) findViewById(R.id.title_city_name);

		scenicListView.setOnItemClickListener(onItemClickListener);
		moreCityButton = (Button) findViewById(R.id.more_city);
		moreCityButton.setVisibility(View.VISIBLE);
		moreCityButton.setOnClickListener(onMoreCityClick);

	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cityId != GlobalStatic.scenicCityId) {
			mySuperHandler.sendEmptyMessage(SHOW_DIALOG);
			try {
				ScenicBiz sb = new ScenicBiz(this);
				int downFlag = getIntent().getIntExtra("downFlag", 0);
				// downFlag 1 means the screen was opened from a download entry. The city comes
				// from that download record instead of the global name, once: a city picked later loads.
				if (downFlag == 1) {
					getIntent().putExtra("downFlag", 0);
					String fromDownScenicId = getIntent().getStringExtra("downGoToScenicId");
					DownListBiz downListBiz = new DownListBiz(this);
					DownInfoData downInfoData = downListBiz.getByScenicId(fromDownScenicId);
					GlobalStatic.scenicCityId = downInfoData.getCityId();
					cityId = GlobalStatic.scenicCityId;
					GlobalStatic.cityname = downInfoData.getCityname();
					curCity.setText(downInfoData.getCityname());
					ScenicData scenicData = new ScenicData();
					scenicData.setCityId(downInfoData.getCityId());
					sb.getScenicList(scenicData, this);
				} else {
					// Resolves the id from the stored city name and saves it globally and locally.
					GlobalStatic.scenicCityId = sb.getCityIdByName(GlobalStatic.cityname);
					cityId = GlobalStatic.scenicCityId;
					curCity.setText(GlobalStatic.cityname);

					if (StartEgo.mIsNetworkAvailable) {
						// Only checked with a network. It may clear notUpdate and start a refresh
						// that reports to this activity.
						updateData(GlobalStatic.scenicCityId, this);
					}

					// Without a refresh, the local list is loaded by city name. The flag is then
					// reset so the next resume checks again.
					if (notUpdate) {
						ScenicData scenicData = new ScenicData();
						scenicData.setCityName(GlobalStatic.cityname);
						sb.getScenicList(scenicData, this);
					}
					notUpdate = true;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = (Adapter) parent.getAdapter();
			ScenicData scenicData = (ScenicData) adapter.getItem(position);
			if (scenicData != null) {
				// The dialog is shown, and its dismissal is queued, so it closes after this
				// handler returns and the detail screen starts.
				showProgressDialog(getApplicationContext().getResources().getString(R.string.loading));
				Intent intent = new Intent();
				intent.putExtra("scenicData", scenicData);
				intent.setClass(CurrentlyCityActivity.this, DetailScenicActivity.class);
				startActivityForResult(intent, 1);
				mySuperHandler.sendEmptyMessage(DISS_MISS_DIALOG);
			}
		}

	};

	Handler myHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// The field is nulled in onDestroy, so a message arriving late does nothing.
				if (scenicListView == null) {
					break;
				}
				List<ScenicData> listScenic = (List<ScenicData>) msg.obj;
				ScenicListAdapter scenicListAdapter = new ScenicListAdapter(CurrentlyCityActivity.this, listScenic, scenicListView, progressBarLayout);
				scenicListAdapter.notifyDataSetChanged();
				scenicListView.setAdapter(scenicListAdapter);
				mySuperHandler.sendEmptyMessage(DISS_MISS_DIALOG);
				break;

			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	/**
	 * With no network and null data, the dialog closes and a toast appears. The null list is still
	 * posted to the handler.
	 */
	public void nofifyWhenCityScenicDataReady(List<ScenicData> data) {
		if (data == null && !StartEgo.mIsNetworkAvailable) {
			mySuperHandler.sendEmptyMessage(DISS_MISS_DIALOG);
			Toast.makeText(CurrentlyCityActivity.this, "无网络，无法获取数据", Toast.LENGTH_LONG).show();
		}
		Message msg = Message.obtain(myHandler, 1, data);
		myHandler.sendMessage(msg);

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending messages so none run against the destroyed screen.
		myHandler.removeCallbacksAndMessages(null);
		scenicListView = null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Switches on the result code alone, so any request returning RESULT_OK lands here; a
		// cancel leaves the city unchanged.
		switch (resultCode) {
		case RESULT_OK:
			mySuperHandler.sendEmptyMessage(SHOW_DIALOG);
			Bundle bundle = data.getExtras();
			final String cityId = bundle.getString("cityId");
			String cityName = bundle.getString("cityName");
			// Drops a trailing 市 so the name is stored without it, for example 杭州市 becomes 杭州.
			// getCityIdByName later uses this name.
			if (cityName.endsWith("市")) {
				cityName = cityName.substring(0, cityName.length() - 1);
			}
			// Only the globals and the title change here. onResume, which runs after this on
			// return, sees the new id and loads that city.
			GlobalStatic.scenicCityId = cityId;

			GlobalStatic.cityname = cityName;
			curCity.setText(cityName);
			break;
		}
	}

}
