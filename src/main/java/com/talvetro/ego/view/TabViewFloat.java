/*
 * Builds a floating bar of three tabs in a RelativeLayout, where each tab is a vertical
 * LinearLayout. The selected tab is marked by swapping its background and inserting an extra image
 * view at its top. Clicks go through mClickListener to setTabIndex, which turns the new tab on and
 * the old one off, stores mCurrentIndex and optionally notifies the listener. The image views are
 * detached while their tab is unselected, so the add and remove calls in setTabIndex must stay
 * paired.
 */
package com.talvetro.ego.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * 3 tab, float style
 * 3个，浮动样式TAB控件
 *
 */
public class TabViewFloat extends RelativeLayout
{

	/**
	 * Callback of TabChanged event in View
	 * TAB change事件回调接口，需要自行实现
	 */
	public interface TabListener
	{
		void onTabChanged(int tabIndex);
	}

	private LinearLayout mSchedules;
	private ImageView mImageSchedule;
	private LinearLayout mInformation;
	private ImageView mImageInfo;
	private LinearLayout mAbout;
	private ImageView mImageAbout;
	
	/**
	 * -1 until the first selection; indexes 2 and 3 share the mAbout tab and differ only in its
	 * background.
	 */
	private int mCurrentIndex;//current selected tab
	
	public TabViewFloat(Context context)
	{
		this(context, null);
	}

	public TabViewFloat(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TabViewFloat(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initTabView(context);
	}
	
	private TabListener mListener;

	public void setTabListener(TabListener listener)
	{
		mListener = listener;
	}
	
	/**
	 * Traced from 2 to 3: case 3 sets the d02 background and skips the add because mImageAbout is
	 * still attached. The switch-off branch for 2 is skipped because index is 3, so the image
	 * stays and only the background changes. From 0 to 1, mImageInfo is added first, then
	 * mImageSchedule is removed and the a01 background restored.
	 */
	public void setTabIndex(int index, boolean invokeCallback)
	{
		if (mCurrentIndex != index)
		{	
			// set new tab select
			switch(index){
			case 0:			
				mSchedules.setBackgroundResource(R.drawable.btn_menu_a02);
				mSchedules.addView(mImageSchedule, 0);
				break;
			case 1:    
				mInformation.addView(mImageInfo,0);
				break;
			case 2:
				mAbout.setBackgroundResource(R.drawable.btn_menu_c02);
				// The parent check covers a move between 2 and 3, where the image is still
				// attached; adding a view that already has a parent throws.
				if (mImageAbout.getParent() == null)
					mAbout.addView(mImageAbout,0);
				break;
			case 3:
				mAbout.setBackgroundResource(R.drawable.btn_menu_d02);
				if (mImageAbout.getParent() == null)
					mAbout.addView(mImageAbout,0);
				break;
			}
			
			if (-1 != mCurrentIndex)
			{
				// switch old off
				if(mCurrentIndex == 0){
					mSchedules.removeView(mImageSchedule);
					mSchedules.setBackgroundResource(R.drawable.btn_menu_a01);
				}
				else if(1 == mCurrentIndex){  
					mInformation.removeView(mImageInfo);
				}				
				else if(2 == mCurrentIndex && 3 != index){
					mAbout.removeView(mImageAbout);
					mAbout.setBackgroundResource(R.drawable.btn_menu_c01);
				}
				else if(3 == mCurrentIndex && 2 != index){
					mAbout.removeView(mImageAbout);
					mAbout.setBackgroundResource(R.drawable.btn_menu_d01);
				}
			}
			
			mCurrentIndex = index;
			
			if (invokeCallback && null != mListener)
				mListener.onTabChanged(index);
		}
		
	}
	
	public void setTabIndex(int index)
	{
		setTabIndex(index, true);
	}

	private void initTabView(Context context)
	{
		mCurrentIndex = -1;
		// shared layout of the selected-state images inside each tab
		LinearLayout.LayoutParams imageParam = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		// Centres each selected-state image horizontally inside its vertical tab.
		imageParam.gravity = Gravity.CENTER_HORIZONTAL;
		LayoutParams param = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LinearLayout schedules = new LinearLayout(context);
		schedules.setOrientation(LinearLayout.VERTICAL);
		schedules.setGravity(Gravity.BOTTOM);
		schedules.setOnClickListener(mClickListener);
		schedules.setBackgroundResource(R.drawable.btn_menu_a01);
		
		mImageSchedule = new ImageView(context);
		// The image is created here but only attached by setTabIndex when this tab becomes
		// selected.
		mImageSchedule.setImageResource(R.drawable.btn_menu_a02);
		mImageSchedule.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageSchedule.setLayoutParams(imageParam);
		
		addView(schedules, param);
		mSchedules = schedules;

		
		param = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		// The three tabs are placed by parent-relative rules alone: left by default, centred, and
		// right-aligned, all on the bottom edge.
		param.addRule(RelativeLayout.CENTER_HORIZONTAL); 
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LinearLayout information = new LinearLayout(context);
		information.setOrientation(LinearLayout.VERTICAL);
		information.setGravity(Gravity.BOTTOM);
		information.setOnClickListener(mClickListener);
		
		mImageInfo = new ImageView(context);
		mImageInfo.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageInfo.setLayoutParams(imageParam);
		
		addView(information, param);
		mInformation = information;

		
		
		param = new LayoutParams(
				LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		param.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		
		LinearLayout about = new LinearLayout(context);
		about.setOrientation(LinearLayout.VERTICAL);
		about.setGravity(Gravity.BOTTOM);
		about.setOnClickListener(mClickListener);
		about.setBackgroundResource(R.drawable.btn_menu_c01);
		
		mImageAbout = new ImageView(context);
		mImageAbout.setImageResource(R.drawable.btn_menu_c02);
		mImageAbout.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageAbout.setLayoutParams(imageParam);
		
		mAbout = about;
		addView(about, param);
			
	}

	private final OnClickListener mClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			// Any view other than the first two is treated as the about tab, so clicks only ever
			// select 0, 1 or 2; index 3 is reachable only by calling setTabIndex directly.
			if (v == mSchedules)
			{
				setTabIndex(0);
			}
			else if (v == mInformation)
			{
				setTabIndex(1);
			}
			else
			{	
				setTabIndex(2);
			}
		}

	};

	
	/**
	 * Bound to the looper of the thread that constructs the view; addToLayout posts the move
	 * through it.
	 */
	private Handler mHandler = new Handler();

	/**
	 * add to incoming RelativeLayout
	 * @param layout related layout
	 */
	public void addToLayout(final RelativeLayout layout)
	{
		// The parent is read now, but the move happens later on the handler's thread. Any
		// ViewGroup parent is accepted.
		ViewParent vp = this.getParent();
		if (vp == null)
		{
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					layout.addView(TabViewFloat.this);
				}});

		}
		else
		{
			final ViewGroup parentLayout = (ViewGroup)vp;
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					parentLayout.removeView(TabViewFloat.this);
					layout.addView(TabViewFloat.this);
				}});
		}
	}
}
