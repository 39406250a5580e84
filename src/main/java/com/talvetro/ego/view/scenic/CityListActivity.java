/*
 * Lists the cities of the province named in the launching intent and returns the chosen one to the
 * caller. Cities load through CityBiz with this activity as the callback. The callback posts the
 * list to a handler, which sets the adapter and closes the dialog. Selecting a city puts cityId
 * and cityName in a RESULT_OK intent and finishes.
 */
package com.talvetro.ego.view.scenic;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.adapter.CityListAdapter;
import com.talvetro.ego.common.CityDataReadyInterface;
import com.talvetro.ego.db.scenic.CityBiz;
import com.talvetro.ego.model.CityData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.util.List;

/**
 * 城市Activity界面，显示城市名称列表，供用户选择城市
 * 
 * 
 */
public class CityListActivity extends Activity implements CityDataReadyInterface {
	/**
	 * These values match the handler's cases 3 and 4.
	 */
	public final int SHOW_DIALOG = 3;
	public final int DISS_MISS_DIALOG = 4;

	protected ProgressDialog progressDialog;
	private ListView cityListView;
	Intent previousIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The message is queued, so it is handled after onCreate returns, by which time
		// progressDialog has been assigned.
		myHandler.sendEmptyMessage(SHOW_DIALOG);
		progressDialog = new ProgressDialog(this);
		progressDialog.setCancelable(true);

		// Expects extras holding provinceId and provinceName; without extras, getExtras returns
		// null and this code throws.
		Bundle bundle = getIntent().getExtras();
		final String provinceId = bundle.getString("provinceId");
		String provinceName = bundle.getString("provinceName");

		setContentView(R.layout.city_list);

		// 标题
		TextView provinceTitle = (TextView) findViewById(R.id.title_name);
		provinceTitle.setText(provinceName);

		cityListView = (ListView) findViewById(R.id.city_listview);
		cityListView.setOnItemClickListener(onCityItemClick);

		try {
			CityBiz cb = new CityBiz(this);
			CityData cityData = new CityData();
			cityData.setProvinceId(provinceId);
			cb.getCityByProvinceId(cityData, this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private AdapterView.OnItemClickListener onCityItemClick = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Adapter adapter = (Adapter) parent.getAdapter();
			CityData cityData = (CityData) adapter.getItem(position);
			// A null item is ignored and the screen stays open.
			if (cityData != null) {
				final String cityId = cityData.getCityId();
				final String cityName = cityData.getCityName();
				Intent intent = new Intent();
				// The class set here is not launched; the intent only carries the result back to
				// the caller.
				intent.setClass(CityListActivity.this, CurrentlyCityActivity.class);
				Bundle bundle = new Bundle();
				bundle.putString("cityId", cityId);
				bundle.putString("cityName", cityName);
				intent.putExtras(bundle);
				setResult(RESULT_OK, intent);
				// Finishing delivers the result to the activity that opened this one with
				// startActivityForResult.
				finish();
				CityListActivity.this.finish();

			}

		}

	};

	Handler myHandler = new Handler() {

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<CityData> cityData = (List<CityData>) msg.obj;
				CityListAdapter cityAdapter = new CityListAdapter(CityListActivity.this);
				cityAdapter.setData(cityData);
				cityAdapter.notifyDataSetChanged();
				cityListView.setAdapter(cityAdapter);
				// Closes the dialog through message 4 once the adapter is in place.
				myHandler.sendEmptyMessage(DISS_MISS_DIALOG);
				break;
			case 3:
				progressDialog.setMessage("正在加载数据...请稍后..");
				progressDialog.show();
				break;
			case 4:
				progressDialog.dismiss();
				break;
			default:
				break;
			}

			super.handleMessage(msg);
		}

	};

	public void nofifyWhenCityDataReady(List<CityData> data) {
		// With null data and no network, the screen closes with a toast. Null data with a network
		// still goes to case 1 with a null list.
		if (data == null && !StartEgo.mIsNetworkAvailable) {
			myHandler.sendEmptyMessage(DISS_MISS_DIALOG);
			Toast.makeText(CityListActivity.this, "无网络，无法获取数据", Toast.LENGTH_SHORT).show();
			finish();
		} else {
			Message msg = Message.obtain(myHandler, 1, data);
			myHandler.sendMessage(msg);
		}

	}

}
