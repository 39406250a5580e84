/*
 * Hosts three tabs: the current city list, a map and a travel card screen. A radio group switches
 * between them. The map tab uses the Google map activity only when both the Google map and GPS
 * flags in StartEgo are true, and the Baidu one otherwise. Choosing a tab also swaps each radio
 * button's highlight drawable and sets StartEgo.isfree. GlobalStatic.cityname is saved on create
 * and written back on destroy, so a city chosen while these tabs are open does not outlast them.
 */
package com.talvetro.ego.view.scenic;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.flurry.android.FlurryAgent;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

public class MainScenicActivity extends TabActivity {
	public static final String TAB_CURRENTLY = "tabCurrently";
	public static final String TAB_MAP = "tabMap";
	public static final String TAB_TRAVELCARD = "tabTravelCard";
		
	private RadioGroup scenicGroup;
	private RadioButton radioCurrentlyCity,radioMapCity,radioTravelCard;
	private TabHost tabHost;
	private Intent intent;
	
	public static String userPone = "";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GlobalStatic.cityName = GlobalStatic.cityname;
		setContentView(R.layout.scenic_tab);
		
		scenicGroup = (RadioGroup) findViewById(R.id.scenic_radio);
		radioCurrentlyCity = (RadioButton) findViewById(R.id.radio_currentlyCity);
		radioMapCity = (RadioButton) findViewById(R.id.radio_mapCity);
		radioTravelCard = (RadioButton) findViewById(R.id.radio_travelCard);
		
		tabHost = getTabHost();
		
		// A downFlag of 1 forwards the target scenic id to the first tab's intent. Any other
		// value, including an absent extra that reads as 0, opens that tab normally.
		int downFlag = getIntent().getIntExtra("downFlag", 0);
		
		intent = new Intent(this, CurrentlyCityActivity.class);
		if(downFlag == 1){
			String goToScenicId = getIntent().getStringExtra("downGoToScenicId");
			
			intent.putExtra("downFlag", 1);
			intent.putExtra("downGoToScenicId", goToScenicId);
		}
		
		tabHost.addTab(tabHost.newTabSpec(TAB_CURRENTLY).setIndicator(TAB_CURRENTLY).setContent(intent));
		// The Google map flag is rechecked on every create, while the GPS flag is read as StartEgo
		// last left it.
		StartEgo.mISGoogleMapAvailable = CommonUtil.checkGoogleMapAvailable();
		if(StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable)
		{
			tabHost.addTab(tabHost.newTabSpec(TAB_MAP).setIndicator(TAB_MAP).setContent(new Intent(this, MapScenicActivity.class)));
		}
		else
		{
			tabHost.addTab(tabHost.newTabSpec(TAB_MAP).setIndicator(TAB_MAP).setContent(new Intent(this, BaiduMapScenicActivity.class)));
		}
		tabHost.addTab(tabHost.newTabSpec(TAB_TRAVELCARD).setIndicator(TAB_TRAVELCARD).setContent(new Intent(this, TravelCardActivity.class)));
		
		// Each case lights its own button with the 02 drawable and resets the other two to 01;
		// only the travel card case sets isfree to true.
		scenicGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					switch (checkedId) {
					case R.id.radio_currentlyCity:
						StartEgo.isfree = false;
						radioCurrentlyCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_a02));
						radioMapCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_c01));
						radioTravelCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_d01));
						
						tabHost.setCurrentTabByTag(TAB_CURRENTLY);
						break;
					
					case R.id.radio_mapCity:
						StartEgo.isfree = false;
						radioCurrentlyCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_a01));
						radioMapCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_c02));
						radioTravelCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_d01));
					
						tabHost.setCurrentTabByTag(TAB_MAP);
						break;
					case R.id.radio_travelCard: 
						StartEgo.isfree = true;
						radioCurrentlyCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_a01));
						radioMapCity.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_c01));
						radioTravelCard.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_menu_d02));
						
						tabHost.setCurrentTabByTag(TAB_TRAVELCARD);
					    break;
					default:
						break;
					}
				}
			});
		
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// Opens an analytics session for this screen; onStop ends it, so each session covers one
		// visible period.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
	
	@Override
	protected void onDestroy() {
		// Restores the city name saved in onCreate, undoing changes made to GlobalStatic.cityname
		// by the tab activities, such as a city picked through MapScenicActivity.
		GlobalStatic.cityname = GlobalStatic.cityName; 
		super.onDestroy();
	}
}
