/*
 * Shows cities as rows of one text view each, reading names from a list supplied through setData;
 * until data is set the list reports no rows.
 */
package com.talvetro.ego.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetro.ego.model.CityData;
import com.talvetro.ego.view.R;

import java.util.List;

/**
 * 城市列表适配器
 */
public class CityListAdapter extends BaseAdapter {

	private List<CityData> mCityList;
	private LayoutInflater mLayoutInflater;

	public CityListAdapter(Activity context) {
		mLayoutInflater = LayoutInflater.from(context);
	}

	/**
	 * Keeps the list as given, without notifying observers.
	 */
	public void setData(List<CityData> cityList) {
		mCityList = cityList;
	}

	@Override
	public int getCount() {
		return mCityList == null ? 0 : mCityList.size();
	}

	@Override
	public CityData getItem(int position) {
		return mCityList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Reuses a recycled row when one is passed in and inflates a new one only otherwise.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.city_list_item, null);
		}
		((TextView) convertView.findViewById(R.id.city_name)).setText(getItem(position).getCityName());
		return convertView;
	}
}
