/*
 * Builds a bottom popup table of contents from parallel lists of icons, first pages and names.
 * Rows keep the list order, so a clicked row's position indexes pages directly. The click closes
 * the popup and calls goPageId on the owning activity. show_MenuPopupWindow toggles the popup.
 */
package com.talvetro.ego.view.guide;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;

import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 攻略阅读的目录菜单：每行图标、页码和栏目名，点一行跳到该栏目的第一页
 */
public class TravelBookMenuPopupWindow {
	private Context context;
	private View view;
	private ArrayList<Integer> pages;
	private PopupWindow menupopup;

	/**
	 * @param context TravelbookActivityThree
	 * @param icons   图标：资源id的字符串或图片文件路径
	 * @param pages   栏目的第一页（从1开始）
	 * @param names   栏目名
	 */
	public TravelBookMenuPopupWindow(Context context, View view, ArrayList<String> icons,
			ArrayList<Integer> pages, ArrayList<String> names) {
		this.context = context;
		this.view = view;
		this.pages = pages;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.guide_travebookmenu, null);
		ListView list = (ListView) v.findViewById(R.id.guide_travebookmenulist);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		// The row count comes from names, so icons and pages need at least as many entries.
		for (int i = 0; i < names.size(); i++) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			// SimpleAdapter binds a String image value by first trying it as a resource id and
			// otherwise using it as a URI, which allows both icon forms.
			item.put("icon", icons.get(i));
			item.put("page", pages.get(i));
			item.put("name", names.get(i));
			items.add(item);
		}
		list.setAdapter(new SimpleAdapter(context, items, R.layout.guide_travebook_menurow,
				new String[] { "icon", "page", "name" }, new int[] { R.id.guidemenu_icon,
						R.id.guide_ebook_menu_pageid, R.id.guide_ebook_menu_text }));
		list.setOnItemClickListener(new OnItemClickListener() {
			// The context is cast to TravelbookActivityThree, so the popup must be created from
			// that activity or the click throws ClassCastException.
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				menupopup.dismiss();
				((TravelbookActivityThree) TravelBookMenuPopupWindow.this.context)
						.goPageId(TravelBookMenuPopupWindow.this.pages.get(position));
			}
		});
		menupopup = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		menupopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		menupopup.setFocusable(true);
	}

	/**
	 * Each call flips between shown and dismissed.
	 */
	public void show_MenuPopupWindow() {
		if (menupopup.isShowing()) {
			menupopup.dismiss();
		} else {
			menupopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
}
