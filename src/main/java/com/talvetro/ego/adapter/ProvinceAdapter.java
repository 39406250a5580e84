/*
 * List adapter that shows one province name per row from ProvinceData held in an internal list
 * that starts empty. setData and addData both append to that list, clear empties it, and getView
 * reuses rows through a ViewHolder kept in the view tag.
 */
package com.talvetro.ego.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetro.ego.model.ProvinceData;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 热门省项目适配器
 */
public class ProvinceAdapter extends BaseAdapter   {

	private List<ProvinceData> mProvinceList = null;
	private LayoutInflater mLayoutInflater;

	public ProvinceAdapter(Activity context) {
		mProvinceList = new ArrayList<ProvinceData>(0);
		mLayoutInflater = LayoutInflater.from(context);
	}

	public void setData(List<ProvinceData> ProvinceList) {
		// The list is created by the constructor and by clear, so this appends to the existing
		// rows instead of replacing them.
		if (mProvinceList != null) {
			mProvinceList.addAll(ProvinceList);
		} else {
			mProvinceList = ProvinceList;
		}
	}

	public List<ProvinceData> getData() {
		return mProvinceList;
	}

	public void addData(List<ProvinceData> data) {
		if (mProvinceList == null) {
			mProvinceList = data;
		} else {
			mProvinceList.addAll(data);
		}
	}

	public void clear() {
		if(mProvinceList != null){
			mProvinceList.clear();
		}
		// After clear, getCount returns 0 until data is added again.
		mProvinceList = new ArrayList<ProvinceData>(0);
	}

	@Override
	public int getCount() {
		return mProvinceList == null ? 0 : mProvinceList.size();
	}

	@Override
	public ProvinceData getItem(int position) {
		// Returns null when position equals the size; any other out-of-range position throws from
		// List.get.
		return mProvinceList.size() ==position ? null : mProvinceList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ProvinceData province = getItem(position);
		ViewHolder holder = null;
		// Inflates the row and looks up the TextView only for new rows; recycled rows reuse the
		// holder stored in their tag.
		if(null == convertView){
			holder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.province_shelf, null);
			holder.txtProvinceName = (TextView)convertView.findViewById(R.id.privince_name);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		holder.txtProvinceName.setText(province.getProvideName());
		return convertView;
	}

	public class ViewHolder{
		private TextView txtProvinceName;
	}

	@Override
	public boolean isEnabled(int position) {
		return super.isEnabled(position);
	}

}
