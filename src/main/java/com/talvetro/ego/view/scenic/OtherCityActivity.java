/*
 * Lets the user pick a city from a list of hot cities followed by all cities grouped under letter
 * header rows, with a letter column for jumping. initCityData must run before initView, since it
 * fills cityDatas, letterIndexs and hm, which maps each index letter to its header row's position.
 * Picking a non-header row returns that city's id and name with RESULT_OK on the launching intent,
 * then finishes.
 */
package com.talvetro.ego.view.scenic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.talvetro.ego.db.scenic.CityBiz;
import com.talvetro.ego.model.CityData;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OtherCityActivity extends BaseScenicActivity {
	List<CityData> cityDatas;
	CityBiz cb;
	Button b;
	CityDataAdater cityDataAdater;
	LetterAdater letterAdater;
	String[] letterIndexs;
	LetterListView letterListView;
	HashMap<String, Integer> hm = new HashMap<String, Integer>();
	private Intent intent;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		intent = getIntent();
		setContentView(R.layout.province);
		
		initCityData();
		initView();
	}
	
	private void initView() {
		letterListView =  (LetterListView) findViewById(R.id.letterListView);
		letterListView.setGravity(Gravity.CENTER);
		letterAdater = new LetterAdater(this, letterIndexs);
		letterListView.letterView.setAdapter(letterAdater);
		letterListView.letterView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// hm turns the tapped letter into its header's row in the city list. With 10 hot
				// cities and B as the first all-city letter, tapping B selects row 11.
				int postion = hm.get(letterIndexs[position]);
				letterListView.setGravity(Gravity.CENTER);
				letterListView.contentView.setSelection(postion);
			}
		});
		
		letterListView.letterView.smoothScrollToPosition(0);
		cityDataAdater = new CityDataAdater(this, cityDatas);
		letterListView.contentView.setAdapter(cityDataAdater);
		letterListView.contentView.setOnItemClickListener(onCityItemClick);
	}
	
	/**
	 * Builds the city list: hot cities first, then all cities grouped under letter index rows.
	 */
	private void initCityData() {
		cb = new CityBiz(this);
		cityDatas = new ArrayList<CityData>();
		try {
			// startStr holds the previous group's letter, starting at hot, and allStrartStr
			// collects the index letters joined by semicolons.
			String startStr = "hot", allStrartStr="";
			CityData hot = new CityData();
			hot.setLetterIndex(true);
			hot.setCityName("热门城市");
			cityDatas.add(hot);
			// The hot header sits at row 0 and is indexed under HOT.
			hm.put(startStr.toUpperCase(), cityDatas.size()-1);
			allStrartStr += startStr.toUpperCase();
			List<CityData> tempCityDatas = cb.getHotCity();
			cityDatas.addAll(tempCityDatas);
			tempCityDatas = cb.getAllCity();
			for(int j= 0 ;j <tempCityDatas.size(); j++){
				CityData tempData = tempCityDatas.get(j);
				// A header is added whenever a city's first pinyin letter differs from the
				// previous city's. getAllCity must therefore return cities sorted by pinyin for
				// each letter to appear once. A letter seen again later would add a second header
				// and overwrite its hm entry.
				String tempStart = tempData.getCity_py().substring(0, 1);
				if(!startStr.equals(tempStart)){
					CityData index = new CityData();
					index.setLetterIndex(true);
					index.setCityName(tempStart.toUpperCase());
					cityDatas.add(index);
					hm.put(tempStart.toUpperCase(), cityDatas.size()-1);
					// Example: the hot header, 10 hot cities, then cities starting with b and c
					// give rows 0 HOT and 11 B, with C later, and allStrartStr HOT;B;C.
					allStrartStr += ";"+tempStart.toUpperCase();
					startStr = tempStart;
				}
				cityDatas.add(tempData);
			}
			letterIndexs = allStrartStr.split(";");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// listView - province的点击listener
	private AdapterView.OnItemClickListener onCityItemClick = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			CityData cityData = (CityData)((Adapter)parent.getAdapter()).getItem(position);
			// Header rows are ignored, so only real cities close the picker.
			if(null != cityData && !cityData.isLetterIndex()){
				String cityId = cityData.getCityId();
				String cityName = cityData.getCityName();
				
				Bundle bundle = new Bundle();
			   	bundle.putString("cityId", cityId);
			   	bundle.putString("cityName", cityName);
			   	// The result reuses the intent that started this activity, carrying cityId and
			   	// cityName as read by MapScenicActivity.onActivityResult.
			   	intent.putExtras(bundle);
			   	setResult(Activity.RESULT_OK, intent);
			   	
				finish();
			}
		}
	};
     
	
	/**
	 * Lists, in order, the index letters split out of allStrartStr, the same strings hm is keyed
	 * by.
	 */
	class LetterAdater extends BaseAdapter{
		String[] letter;
		Context context;
		private LayoutInflater layoutInflater;
		
		public LetterAdater(Context context, String[] letter){
			this.letter = letter;
			this.context = context;
			layoutInflater = LayoutInflater.from(context);
		}
		
		public int getCount() {
			return letter.length;
		}

		public String getItem(int position) {
			return letter[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.letter_item, null);
				holder.cityName = (TextView) convertView
						.findViewById(R.id.city_name);
				convertView.setTag(holder);
			}else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			holder.cityName.setGravity(Gravity.CENTER);
			// Letters are trimmed for display only; hm lookups use the untrimmed values.
			holder.cityName.setText(letter[position].trim());
			return convertView;
		}

		class ViewHolder {
			private TextView cityName;
		}
	}

	class CityDataAdater extends BaseAdapter{
		private LayoutInflater layoutInflater;
		private List<CityData> cityDatas;
		
		public CityDataAdater(Context context,  List<CityData> cityDatas){
			layoutInflater = LayoutInflater.from(context);
			this.cityDatas = cityDatas;
		}
		
		public int getCount() {
			return cityDatas.size();
		}

		public CityData getItem(int position) {
			return cityDatas.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			CityData cityData = cityDatas.get(position);
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = layoutInflater.inflate(R.layout.content_item, null);
				holder.cityName = (TextView) convertView
						.findViewById(R.id.city_name);
				convertView.setTag(holder);
			}else{
				 holder = (ViewHolder) convertView.getTag();
			}
			
			// Both branches set the background, enabled state and text colour because rows are
			// recycled; a reused header view would otherwise keep white text on a city row.
			if(cityData.isLetterIndex()){
				convertView.setBackgroundResource(R.drawable.content_letter_bg);
				convertView.setEnabled(false);
				holder.cityName.setTextColor(Color.parseColor("#FFFFFF"));
			}else {
				convertView.setBackgroundResource(android.R.drawable.list_selector_background);
				convertView.setEnabled(true);
				holder.cityName.setTextColor(Color.parseColor("#000000"));
			}
			
			holder.cityName.setGravity(Gravity.CENTER);
			holder.cityName.setText(cityData.getCityName().trim());
			return convertView;
		}
		
		class ViewHolder {
			private TextView cityName;
		}
	}
}
