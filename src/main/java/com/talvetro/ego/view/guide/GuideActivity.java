/*
 * Hosts the guide section as a tab screen with four embedded activities: bookshelf, library,
 * bookmarks and more. Other activities reach the static mTabHost to switch tabs, so it must be set
 * before they call it. onCreate makes sure the guide directory exists, adds the tabs, then sizes
 * each tab and gives it its selected or unselected background. The tab-change listener repaints
 * the backgrounds with the same index-to-drawable mapping, so any new tab needs entries in both
 * places. Analytics sessions start in onStart and end in onStop.
 */
package com.talvetro.ego.view.guide;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.view.R;

import java.io.File;

public class GuideActivity extends TabActivity {
	
	/**
	 * Static so other guide activities such as BookMarkerActivity can call setCurrentTab on it; it
	 * holds the most recently created host.
	 */
	public static TabHost mTabHost;
	private TabWidget mTabWidget;
	
	private String path;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		path = GlobalStatic.baseSaveUrl + "/guide";
		
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.setContentView(R.layout.guide_main);
		
		// Only the first GuideActivity created while GuideDates.isGuide is false is added to
		// GuideDates.guides; later instances are not added.
		if (!GuideDates.isGuide) {
			GuideDates.isGuide = true;
			GuideDates.guides.add(this);
		}
		
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
       	// The "mode" extra defaults to 1; only the value 2 changes anything, and it opens on tab
       	// index 1 (the library).
       	int mode = this.getIntent().getIntExtra("mode", 1);
		
        mTabHost = this.getTabHost();
        
        DisplayMetrics dm1 = new DisplayMetrics(); 
        getWindowManager().getDefaultDisplay().getMetrics(dm1);
		// On screens exactly 854 pixels tall the bottom padding shrinks by 15 pixels; on every
		// other height it shrinks by 7.
		if (dm1.heightPixels == 854) {
       		mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getPaddingRight(), mTabHost.getPaddingBottom() - 15);
		}else {
	        mTabHost.setPadding(mTabHost.getPaddingLeft(), mTabHost.getPaddingTop(), mTabHost.getPaddingRight(), mTabHost.getPaddingBottom() - 7);
		}
        
        Intent layout1intent = new Intent();
        layout1intent.setClass(GuideActivity.this, BookSheilfMainActivity.class);
        TabHost.TabSpec layout1spec = mTabHost.newTabSpec("layout1");
        // Null labels and icons leave the indicators blank, so each tab's look comes entirely from
        // the background drawables set below.
        layout1spec.setIndicator(null,null);
        layout1spec.setContent(layout1intent);
        mTabHost.addTab(layout1spec);
        
        Intent layout2intent = new Intent();
        layout2intent.setClass(GuideActivity.this, LibraryActivity.class);
        TabHost.TabSpec layout2spec = mTabHost.newTabSpec("layout2");
        layout2spec.setIndicator(null,null);
        layout2spec.setContent(layout2intent);
        mTabHost.addTab(layout2spec);
        
        Intent layout4intent = new Intent();
        layout4intent.setClass(GuideActivity.this, BookMarkerActivity.class);
        TabHost.TabSpec layout4spec = mTabHost.newTabSpec("layout4");
        layout4spec.setIndicator(null,null);
        layout4spec.setContent(layout4intent);
        mTabHost.addTab(layout4spec);
        
        Intent layout5intent = new Intent();
        layout5intent.setClass(GuideActivity.this, MoreGuide.class);
        TabHost.TabSpec layout5spec = mTabHost.newTabSpec("layout5");
        layout5spec.setIndicator(null,null);
        layout5spec.setContent(layout5intent);
        mTabHost.addTab(layout5spec);

		// Selecting the tab before the loop below lets the first pass give the correct tab its
		// selected drawable.
		if (mode == 2) {
			mTabHost.setCurrentTab(1);
		}
        
        mTabWidget = mTabHost.getTabWidget();
		
		// Each index 0 to 3 has a selected and an unselected drawable. Indexes above 3 get no
		// background, and the loop only reaches them if more tabs are added.
		for (int i = 0; i < mTabWidget.getChildCount(); i++) {
			View view = mTabWidget.getChildAt(i);
			if (mTabHost.getCurrentTab() == i) {
				if (i == 0) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu1));
				}else if (i == 1) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu3));
				}else if (i == 2) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu7));
				}else if (i == 3) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu9));
				}
			}else {
				if (i == 0) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu0));
				}else if (i == 1) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu2));
				}else if (i == 2) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu6));
				}else if (i == 3) {
					view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu8));
				}
			}
			DisplayMetrics dm = new DisplayMetrics(); 
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			// Heights 960, 800 and 854 get fixed tab heights. Other heights use five forty-eighths
			// of the screen, so a 1280-pixel-tall screen gives 1280 * 5 / 48 = 133 pixels after
			// integer division.
			if (dm.heightPixels == 960) {
				mTabWidget.getChildAt(i).getLayoutParams().height = 98;
			}else if (dm.heightPixels == 800) {
				mTabWidget.getChildAt(i).getLayoutParams().height = 74;
			}else if (dm.heightPixels == 854) {
				mTabWidget.getChildAt(i).getLayoutParams().height = 80;
			}else {
				mTabWidget.getChildAt(i).getLayoutParams().height = dm.heightPixels * 5 / 48;
			}
			TextView tv = (TextView)mTabWidget.getChildAt(i).findViewById(android.R.id.title);  
			tv.setTextSize(18);
		}
		
		// Only the backgrounds are updated on a tab change. Heights and text sizes are set once in
		// onCreate and stay as they are.
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				for (int i = 0; i < mTabWidget.getChildCount(); i++) {
					View view = mTabWidget.getChildAt(i);
					if (mTabHost.getCurrentTab() == i) {
						if (i == 0) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu1));
						}else if (i == 1) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu3));
						}else if (i == 2) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu7));
						}else if (i == 3) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu9));
						}
					}else {
						if (i == 0) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu0));
						}else if (i == 1) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu2));
						}else if (i == 2) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu6));
						}else if (i == 3) {
							view.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_menu8));
						}
					}
				}
			}
		});
	}
	
	protected void onStart() {
		super.onStart();
		/* Flurry */
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		/* Flurry */
		FlurryAgent.onEndSession(this);
	}



	protected void onDestroy() {
		super.onDestroy();
		System.gc();
	}
}
