/*
 * Feeds a list of RouteData to a list view, one row per route, showing the route's line name and
 * its start city after a fixed Chinese label. Each row is inflated once and then recycled through
 * a ViewHolder kept in the row's tag, so a later bind only rewrites the texts and the background.
 */
package com.talvetro.ego.adapter.route;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.talvetro.ego.model.route.RouteData;
import com.talvetro.ego.view.R;

import java.util.List;

public class TraveDataAdapter extends BaseAdapter {
	
	private LayoutInflater mLayoutInflater;
	
	private Context context;
	private List<RouteData> routeDatas;
	
	public List<RouteData> getRouteDatas() {
		return routeDatas;
	}

	/**
	 * Only swaps the reference; a list view showing this adapter redraws only after
	 * notifyDataSetChanged is called, and this setter does not call it.
	 */
	public void setRouteDatas(List<RouteData> routeDatas) {
		this.routeDatas = routeDatas;
	}

	public TraveDataAdapter(Context context ,List<RouteData> routeDatas) {
		this.context = context;
		this.routeDatas = routeDatas;
		mLayoutInflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return this.routeDatas.size();
	}

	@Override
	public RouteData getItem(int position) {
		return this.routeDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row id is just the position, so a row's id changes when items are inserted before
		// it.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RouteData routeData = getItem(position);
		ViewHolder holder;
		// A recycled view without a holder in its tag is handled like a fresh one and inflated
		// again.
		if(convertView == null || convertView.getTag() == null ){
			convertView = mLayoutInflater.inflate(R.layout.route_list_item, null);
			holder = new ViewHolder();
			holder.path_title = (TextView)convertView.findViewById(R.id.path_title);
			holder.path_from_city = (TextView)convertView.findViewById(R.id.path_from_city);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		convertView.setBackgroundResource(R.drawable.route_main_select);
		holder.path_title.setText(routeData.getLine_name());
		holder.path_from_city.setText("出发城市:"+routeData.getStart_city());
		return convertView;
		
	}
	
	public class ViewHolder{
		private TextView path_title;
		
		private TextView path_from_city;
	}
	
}
