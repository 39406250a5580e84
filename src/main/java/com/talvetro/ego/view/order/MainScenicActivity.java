/*
 * Hosts two tabs, my info and more, switched by a radio group instead of the tab widget. The my
 * info tab shows the order list when an order user name is set and the login screen otherwise.
 * Each radio change swaps the two button backgrounds and selects the tab by its tag.
 */
package com.talvetro.ego.view.order;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.view.R;

/**
 * 门票打折：“我的”（订单，未登录时为登录）与“更多”（更多应用）两个标签
 */
public class MainScenicActivity extends TabActivity {
	public static final String TAB_MYINFO = "tabMyInfo";
	public static final String TAB_MORE = "tabMore";

	private RadioGroup scenicGroup;
	private RadioButton radioMyInfo, radioMore;
	private TabHost tabHost;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_order_tab);

		scenicGroup = (RadioGroup) findViewById(R.id.scenic_radio);
		radioMyInfo = (RadioButton) findViewById(R.id.radio_myInfo);
		radioMore = (RadioButton) findViewById(R.id.radio_more);

		tabHost = getTabHost();
		// 已登录时显示订单，否则显示登录
		Class<?> myInfo = GlobalStatic.menu_orderUsername != null ? ScenicOrderListActivity.class : LoginActivity.class;
		// The tab content is chosen once here, so logging in later does not swap it until the
		// activity is created again.
		tabHost.addTab(tabHost.newTabSpec(TAB_MYINFO).setIndicator(TAB_MYINFO).setContent(new Intent(this, myInfo)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MORE).setIndicator(TAB_MORE).setContent(new Intent(this, MoreApplicationActivity.class)));

		scenicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The checked button gets its select drawable and the other its plain one; any
				// other id changes nothing.
				switch (checkedId) {
				case R.id.radio_myInfo:
					radioMyInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_scenic_myinfo_select));
					radioMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_scenic_more));
					tabHost.setCurrentTabByTag(TAB_MYINFO);
					break;
				case R.id.radio_more:
					radioMyInfo.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_scenic_myinfo));
					radioMore.setBackgroundDrawable(getResources().getDrawable(R.drawable.main_scenic_more_select));
					tabHost.setCurrentTabByTag(TAB_MORE);
					break;
				}
			}
		});
	}
}
