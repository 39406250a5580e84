/*
 * Shows the scenic spots with offers for the city stored in GlobalStatic, and reloads whenever
 * that city changes. onResume compares the stored city with the one last loaded and shows the
 * inherited progress bar. It refreshes over the network when one is available, then asks ScenicBiz
 * for the free-offer list with this activity as callback. The callback posts the list to
 * myHandler, which attaches a new ScenicListAdapter, warns when the list is empty and hides the
 * progress bar. Picking another city returns through onActivityResult, which writes only
 * GlobalStatic and the title, and the onResume that follows does the reload.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.adapter.scenic.ScenicListAdapter;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.util.List;

/**
 * 我的城市优惠的景点列表活动（显示某个城市中景点和优惠的列表）
 */

public class TravelCardActivity extends BaseScenicActivity implements
		ScenicOfCityDataReadyInterface {

	private ListView scenicListView;
	private FrameLayout progressBarLayout;
	/**
	 * Holds the id last loaded. It stays null until the first onResume, so the first resume loads
	 * whenever a non-null city id is stored globally.
	 */
	private String cityId;
	private String cityName;

	private TextView cityTitle;

	private Button moreCityButton;

	private LinearLayout scenicLinearLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.mycity_layout);

		// 设置城市标题
		cityTitle = (TextView) findViewById(R.id.title_city_name);
		// cityName is still null at this point, so the title stays empty until onResume fills it
		// in.
		cityTitle.setText(cityName);

		progressBarLayout = (FrameLayout) findViewById(R.id.progressBarLayout);

		moreCityButton = (Button) findViewById(R.id.more_city);
		// The more-city button is made visible here, and its listener onMoreCityClick is inherited
		// from BaseScenicActivity.
		moreCityButton.setVisibility(View.VISIBLE);

		// 设置监听
		moreCityButton.setOnClickListener(onMoreCityClick);

		scenicListView = (ListView) findViewById(R.id.my_city_scenic_listview);

		scenicLinearLayout = (LinearLayout) findViewById(R.id.layout_scenic_list);

		scenicListView.setOnItemClickListener(onScenicItemClick);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Compares object references with the global id, not string contents. When the objects
		// differ, it copies both global values and updates the title before fetching.
		if (cityId != GlobalStatic.scenicCityId) {
			// 显示进度条
			mySuperHandler.sendEmptyMessage(3);
			cityId = GlobalStatic.scenicCityId;
			cityName = GlobalStatic.cityname;
			cityTitle.setText(cityName);
			try {
				// 更新数据
				if (StartEgo.mIsNetworkAvailable) {
					// 有网络时就更新
					updateData(cityId, this);
				}

				// notUpdate is an inherited flag that is read after updateData runs. The free list
				// is requested only while the flag is true, and the flag is set back to true at
				// the end of this pass.
				if (notUpdate) {
					ScenicData scenicData = new ScenicData();
					scenicData.setCityId(cityId);

					ScenicBiz scenicBiz = new ScenicBiz(this);
					// 获取免费优惠的景点
					scenicBiz.getFreeScenicList(scenicData, this);
				}

				// 设置不更新
				notUpdate = true;

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 景点点击的监听
	private AdapterView.OnItemClickListener onScenicItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			ScenicData scenicData = (ScenicData) adapter.getItem(position);
			if (scenicData != null) {

				Intent intent = new Intent();
				intent.setClass(TravelCardActivity.this,
						DetailScenicActivity.class);

				intent.putExtra("scenicData", scenicData);
				startActivity(intent);
			}
		}
	};

	@Override
	public void nofifyWhenCityScenicDataReady(List<ScenicData> data) {
		// A null list means no data arrived. Only when the network is also down does this hide the
		// progress bar and show a toast, and the null list is still posted to myHandler
		// afterwards.
		if (data == null) {

			if (!StartEgo.mIsNetworkAvailable) {
				mySuperHandler.sendEmptyMessage(4);
				Toast.makeText(TravelCardActivity.this, "无网络，无法获取数据", Toast.LENGTH_SHORT).show();
			}
		}

		// 发消息告诉主线程
		Message msg = Message.obtain(myHandler, 1, data);
		myHandler.sendMessage(msg);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only RESULT_OK is handled, so a cancelled city pick leaves the current city unchanged.
		switch (resultCode) {
		case RESULT_OK:
			// 显示进度条
			mySuperHandler.sendEmptyMessage(3);
			Bundle bundle = data.getExtras();

			String cityId = bundle.getString("cityId");
			String cityName = bundle.getString("cityName");

			// A trailing 市 is dropped before storing, so the three-character name 北京市 becomes 北京.
			if (cityName.endsWith("市")) {
				cityName = cityName.substring(0, cityName.length() - 1);
			}
			// 设置全局变量
			GlobalStatic.scenicCityId = cityId;
			GlobalStatic.cityname = cityName;
			cityTitle.setText(cityName);
			break;
		}
	}

	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				List<ScenicData> listScenic = (List<ScenicData>) msg.obj;

				ScenicListAdapter scenicListAdapter = new ScenicListAdapter(
						TravelCardActivity.this, listScenic, scenicListView,
						progressBarLayout);

				scenicListAdapter.notifyDataSetChanged();

				scenicListView.setAdapter(scenicListAdapter);

				// 提示暂无数据
				if (scenicListAdapter.getCount() == 0) {
					scenicLinearLayout
							.setBackgroundResource(R.color.white);
					Toast.makeText(TravelCardActivity.this, "暂无优惠景点！", Toast.LENGTH_SHORT)
							.show();
				}

				// 取消进度条
				mySuperHandler.sendEmptyMessage(4);

				break;
			}

			super.handleMessage(msg);
		}
	};

}
