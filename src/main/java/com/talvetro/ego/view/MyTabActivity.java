/*
 * Hosts two tabs, info and download, which are switched through a radio group. The info tab's
 * content depends on whether GlobalStatic.menu_orderUsername is set: it shows an order list if so,
 * and a login screen otherwise. In the login case isMyCollection is raised, and onStop clears it
 * again. mTabHost is a static field, so it holds the host of the most recently created instance.
 */
package com.talvetro.ego.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.view.order.ScenicOrderListActivity;
import com.talvetro.ego.view.wdep.DownListActivity;

/**
 *   “我的”页面：信息与下载两个标签
 */
public class MyTabActivity extends TabActivity {
	private RadioButton radioDown, radioInfo;
	private RadioGroup group;
	public static boolean isMyCollection = false;
	public static final String TAB_INFO = "tabInfo";// "我的信息";
	public static final String TAB_DOWN = "tabDown";
	public static TabHost mTabHost;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The no-title feature has to be requested before setContentView, which is why this call
		// comes before super.onCreate and the layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdep_tab);

		group = (RadioGroup) findViewById(R.id.wdep_radio);
		radioInfo = (RadioButton) findViewById(R.id.radio_myInfo);
		radioDown = (RadioButton) findViewById(R.id.radio_myDown);
		
		mTabHost = getTabHost();
		// 先判断是否已经登陆过
		if (GlobalStatic.menu_orderUsername != null) {
			// The login check runs only here at creation. Logging in later does not change this
			// tab's content until the activity is created again.
			mTabHost.addTab(mTabHost.newTabSpec(TAB_INFO)
					.setIndicator(TAB_INFO)
					.setContent(
							new Intent(MyTabActivity.this, ScenicOrderListActivity.class)
							));
		} else {
			isMyCollection = true;
			mTabHost.addTab(mTabHost.newTabSpec(TAB_INFO)
					.setIndicator(TAB_INFO)
					.setContent(
							new Intent(MyTabActivity.this, com.talvetro.ego.view.order.LoginActivity.class)));
		}
		mTabHost.addTab(mTabHost.newTabSpec(TAB_DOWN).setIndicator(TAB_DOWN)
				.setContent(new Intent(MyTabActivity.this,DownListActivity.class)));
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.radio_myInfo:
					// Each selection swaps both buttons' backgrounds so only the chosen one shows
					// its selected drawable. It then selects the tab by the same tag used in
					// addTab.
					radioInfo.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.my_info_select));
					radioDown.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.my_down));
					mTabHost.setCurrentTabByTag(TAB_INFO);
					break;
				case R.id.radio_myDown:
					radioInfo.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.my_info));
					radioDown.setBackgroundDrawable(getResources().getDrawable(
							R.drawable.my_down_select));
					mTabHost.setCurrentTabByTag(TAB_DOWN);
					break;
				}
			}
		});
	}
	/**   
	 *    启动flurry
	 *    @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(MyTabActivity.this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// isMyCollection is reset every time the activity stops, so the flag set for the
		// not-logged-in case lasts only until then.
		isMyCollection = false;
		FlurryAgent.onEndSession(MyTabActivity.this);
	}
}
