/*
 * Shows hot cities from CityBiz in a list and returns the tapped city to the caller as an activity
 * result.
 */
package com.talvetro.ego.view.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.talvetro.ego.adapter.order.CityListAdapter;
import com.talvetro.ego.db.scenic.CityBiz;
import com.talvetro.ego.model.CityData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.scenic.BaseScenicActivity;

public class OtherCityActivity extends BaseScenicActivity {
	
	private ListView hotCityView;
	
	private Intent intent; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(1);
    	
		intent = getIntent();
		
		setContentView(R.layout.order_province);
		
		hotCityView = (ListView)findViewById(R.id.hot_city_gridview);
		hotCityView.setOnItemClickListener(onCityItemClick);
		// A failure while loading cities is only printed, leaving the list without an adapter.
		try{
		
			CityListAdapter cityAdapter = new CityListAdapter(OtherCityActivity.this);	

			CityBiz cb = new CityBiz(OtherCityActivity.this);	
			cityAdapter.setData(cb.getOrderHotCity());
			cityAdapter.notifyDataSetChanged();		
			hotCityView.setAdapter(cityAdapter);
		}catch(Exception e){e.printStackTrace();}
	}
	
	//热门城市
	private OnItemClickListener onCityItemClick = new OnItemClickListener() {
	  @Override
	  public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		  
	    // The item comes from the list's own adapter, so the position maps directly to a CityData
	    // entry.
	    CityData cityData =(CityData) ((Adapter)arg0.getAdapter()).getItem(position);
	    if(cityData != null){
		    String cityId = cityData.getCityId();
		    String cityName = cityData.getCityName();
	    	
	    	Bundle bundle = new Bundle();
	    	bundle.putString("cityId", cityId);
	    	bundle.putString("cityName", cityName);    		
	    	// The extras go onto the intent that launched this screen, so the caller gets cityId
	    	// and cityName back with RESULT_OK. A null item leaves the screen open with no result
	    	// set.
	    	intent.putExtras(bundle);
		    setResult(RESULT_OK, intent);
		    finish();
	    }
	  }
	};
}
