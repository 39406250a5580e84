/*
 * Lists the scenic spots of one city whose id and name arrive as intent extras. onCreate asks
 * ScenicBiz for that city's list and passes this activity as the callback.
 * nofifyWhenCityScenicDataReady forwards the list to myHandler as message 1, and the handler
 * builds a ScenicListAdapter and attaches it to the list view. Tapping a row opens
 * DetailScenicActivity with that row's ScenicData.
 */
package com.talvetro.ego.view.scenic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.adapter.scenic.ScenicListAdapter;
import com.talvetro.ego.common.ScenicOfCityDataReadyInterface;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.view.R;

import java.util.List;

/**
 * 其他旅游城市的景点列表优惠
 */

public class OtherScenicListActivity extends Activity implements
		ScenicOfCityDataReadyInterface {

	private ListView scenicListView;
	private FrameLayout progressBarLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 获取传递的参数
		Bundle bundle = getIntent().getExtras();

		// Both keys are read from the launching intent's extras: cityId drives the query and
		// cityName is used only for the title.
		String cityId = bundle.getString("cityId");
		String cityName = bundle.getString("cityName");

		setContentView(R.layout.mycity_layout);

		// 设置城市标题
		TextView cityTitle = (TextView) findViewById(R.id.title_city_name);
		cityTitle.setText(cityName);

		progressBarLayout = (FrameLayout) findViewById(R.id.progressBarLayout);
		scenicListView = (ListView) findViewById(R.id.my_city_scenic_listview);

		scenicListView.setOnItemClickListener(onScenicItemClick);

		try {
			// The query object carries only the city id. ScenicBiz receives this activity so it
			// can call nofifyWhenCityScenicDataReady once the list is ready.
			ScenicData scenicData = new ScenicData();
			scenicData.setCityId(cityId);

			ScenicBiz scenicBiz = new ScenicBiz(this);
			scenicBiz.getScenicList(scenicData, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 景点点击的监听
	private AdapterView.OnItemClickListener onScenicItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Adapter adapter = parent.getAdapter();
			// Items are cast to ScenicData, so the adapter's getItem must return that type. A null
			// item is ignored rather than opening a detail page.
			ScenicData scenicData = (ScenicData) adapter.getItem(position);
			if (scenicData != null) {

				Intent intent = new Intent();
				intent.setClass(OtherScenicListActivity.this,
						DetailScenicActivity.class);

				intent.putExtra("scenicData", scenicData);
				startActivity(intent);
			}
		}
	};

	@Override
	public void nofifyWhenCityScenicDataReady(List<ScenicData> data) {

		// 发消息告诉主线程
		Message msg = Message.obtain(myHandler, 1, data);
		// Wrapping the list in a message hands it to the thread that created myHandler, so the
		// list view is touched there and not on the caller's thread.
		myHandler.sendMessage(msg);
	}

	/**
	 * The no-argument Handler binds to the looper of the thread constructing the activity, which
	 * is the main thread. Code 1 is the only one handled, and other codes go straight to the
	 * superclass.
	 */
	Handler myHandler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1:
				List<ScenicData> listScenic = (List<ScenicData>) msg.obj;

				// A new adapter is built for every delivered list, and it is handed the list view
				// and the progress layout.
				ScenicListAdapter scenicListAdapter = new ScenicListAdapter(
						OtherScenicListActivity.this, listScenic,
						scenicListView, progressBarLayout);

				scenicListAdapter.notifyDataSetChanged();

				scenicListView.setAdapter(scenicListAdapter);

				break;
			}

			super.handleMessage(msg);
		}
	};
}
