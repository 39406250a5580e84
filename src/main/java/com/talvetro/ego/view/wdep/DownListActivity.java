/*
 * Hosts three tabs, each running its own download-list activity for scenery, strategy or track.
 * The tabs are driven from a radio group instead of the tab indicators. Each radio button is tied
 * to one tab tag; checking it switches to that tab and swaps all three button backgrounds so only
 * the checked one shows its selected drawable. The first tab added is the one shown when the
 * screen opens.
 */
package com.talvetro.ego.view.wdep;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.talvetro.ego.view.R;

/*
 * 底部下载列表页
 * 
 * */

public class DownListActivity extends TabActivity {
	
	private RadioGroup group;
	private RadioButton radioBtn1,  radioBtn2,radioBtn3;
	private TabHost tabHost;
	/**
	 * These tags name the tabs. They serve both as indicator labels and as the keys the listener
	 * below uses to switch tabs.
	 */
	public static final String TAB_HOME = "tabHome";
	public static final String TAB_MES = "tabMes";
	public static final String TAB_TRACK = "tabTrack";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.down_tab);
		group = (RadioGroup) this.findViewById(R.id.main_radio);
		radioBtn1 = (RadioButton) findViewById(R.id.radio_button0);
		radioBtn2 = (RadioButton) findViewById(R.id.radio_button1);
		radioBtn3 = (RadioButton) findViewById(R.id.radio_button2);
		tabHost = getTabHost();
		// Each tab's content is an intent, so the tab host starts that activity inside this one.
		tabHost.addTab(tabHost.newTabSpec(TAB_HOME).setIndicator(TAB_HOME).setContent(new Intent(this, SceneryDownListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_MES).setIndicator(TAB_MES).setContent(new Intent(this, StrategyDownListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TRACK).setIndicator(TAB_TRACK).setContent(new Intent(this, TrackDownListActivity.class)));
		group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Every case sets all three backgrounds, not just the checked one, so the
				// previously selected button returns to its plain drawable.
				switch (checkedId) {
				case R.id.radio_button0:
					radioBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.scenery_down_select));
					radioBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.strategy_down));
					radioBtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.track_down));
					tabHost.setCurrentTabByTag(TAB_HOME);
					break;
				case R.id.radio_button1:
					radioBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.scenery_down));
					radioBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.strategy_down_select));
					radioBtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.track_down));
					tabHost.setCurrentTabByTag(TAB_MES);
					break;

				case R.id.radio_button2:
					radioBtn1.setBackgroundDrawable(getResources().getDrawable(R.drawable.scenery_down));
					radioBtn2.setBackgroundDrawable(getResources().getDrawable(R.drawable.strategy_down));
					radioBtn3.setBackgroundDrawable(getResources().getDrawable(R.drawable.track_down_select));
					tabHost.setCurrentTabByTag(TAB_TRACK);
					break;
				}

			}
		});
		
	}

}
