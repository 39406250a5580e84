/*
 * Lists applications as icon-and-name rows built from two parallel arrays given at construction.
 */
package com.talvetro.ego.adapter.order;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetro.ego.view.R;

/**
 * 更多应用列表：图标和名称
 */
public class MoreApplicatinoAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private Integer[] imageIds;
	private String[] names;

	public MoreApplicatinoAdapter(Context context, Integer[] imageIds, String[] names) {
		this.inflater = LayoutInflater.from(context);
		this.imageIds = imageIds;
		this.names = names;
	}

	/**
	 * The row count comes from names, so imageIds needs at least as many entries.
	 */
	public int getCount() {
		return names.length;
	}

	/**
	 * The item is the name string; the id is just the position.
	 */
	public Object getItem(int position) {
		return names[position];
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, and each call rebinds both the icon and the name.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.more_application_item, null);
		}
		((ImageView) convertView.findViewById(R.id.app_img)).setImageResource(imageIds[position]);
		((TextView) convertView.findViewById(R.id.app_name)).setText(names[position]);
		return convertView;
	}
}
