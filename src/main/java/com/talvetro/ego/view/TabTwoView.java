/*
 * Bottom tab bar built in code as a RelativeLayout with five ImageView buttons, each sized from
 * the screen width. A click maps its button to a tab index: 0 national scenic, 1 my city, 2 map, 3
 * more, 4 down. setTabIndex shows the new button's "02" image, returns the previous button to its
 * "01" image, stores mCurrentIndex and notifies the TabListener1. Only indexes 0, 2 and 3 have
 * images to swap, so 1 and 4 change just the index and the callback. addToLayout moves the bar
 * into another layout through a posted Runnable.
 */
package com.talvetro.ego.view;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.Locale;

public class TabTwoView extends RelativeLayout {
	
	private ImageView mImageMyCityButton; // 我的城市按钮
	private ImageView mImageNationalScenicButton; // 国内景点按钮
	private ImageView mImageMore;//更多按钮
	private ImageView mImageMAPScenic; //图解景点按钮
	
	/**
	 * These are view ids that RelativeLayout rules use as anchors. They are not tab indexes; for
	 * example, the national scenic button has id 3 but tab index 0.
	 */
	private final int ID_MYCITY = 1;
	private final int ID_NATIONALSCENIC = 3;
	private final int ID_MORE = 2;
	private final int ID_FREESCENIC=4;
	private int display_width = 0;
	private int display_height = 0;
	private final int ID_DOWN=5;
	/**
	 * These are overwritten by every initTabView with the pixel size of btn_menu_a01, so all
	 * instances share the last value.
	 */
	public static int mWidth = 80;
	public static int mHeight = 50;
	/**
	 * initTabView sets these to the fixed values 1.5 and 1.6666666, not from the display metrics.
	 */
	public static float mWdensity = 0;
	public static float mHdensity = 0;
	private ImageView downButton;
	private int mCurrentIndex;

	private TabListener1 mListener;
	public interface TabListener1 {
		void onTabChanged(int index);
	}
	
	private final OnClickListener mClickListener = new OnClickListener() {
		public void onClick(View v) {
			if (v == mImageNationalScenicButton) {
				setTabIndex(0);
			} else if (v == mImageMyCityButton) {
				setTabIndex(1);
			} else if (v == mImageMAPScenic) {
				setTabIndex(2);
			}else if(v == mImageMore){
				setTabIndex(3);
			}else if(v ==downButton){
				setTabIndex(4);
			}
		};
	};
	
	public TabTwoView(Context context) {
		this(context, null);
	}

	public TabTwoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TabTwoView(Context context, AttributeSet attrs, int def) {
		super(context, attrs, def);
		initTabView(context);
	}

	private Handler mHandler = new Handler();

	public void setTabListener(TabListener1 listener) {
		mListener = listener;
	}

	/**
	 * Selecting the current index again does nothing and fires no callback. Passing false for
	 * invokeCallback updates the images without notifying the listener.
	 */
	public void setTabIndex(int index, boolean invokeCallback) {
		if (mCurrentIndex != index) {
			switch (index) {
			case 0:
				mImageNationalScenicButton.setImageResource(R.drawable.btn_menu_a02);
				break;
			case 2:
				mImageMAPScenic.setImageResource(R.drawable.btn_menu_c02);
				break;
			case 3:
				mImageMore.setImageResource(R.drawable.btn_menu_d02);
				break;
			default:
				break;
			}
			
			// -1 表示之前没有选中任何按钮
			if (-1 != mCurrentIndex) {
				if (mCurrentIndex == 0) {//以前选中的是国内景点按钮
					mImageNationalScenicButton.setImageResource(R.drawable.btn_menu_a01);
				} else if (1 != mCurrentIndex) {
					if (mCurrentIndex == 2) {//以前选中的地图按钮
						mImageMAPScenic.setImageResource(R.drawable.btn_menu_c01);
						
					}else if(mCurrentIndex == 3){//以前选中的是更多按钮
						mImageMore.setImageResource(R.drawable.btn_menu_d01);
					}
					
				}
			}
			mCurrentIndex = index;
			if (invokeCallback && mListener != null) {
				mListener.onTabChanged(index);
			}
		}
	}

	public void setTabIndex(int index) {
		setTabIndex(index, true);
	}

	private void initTabView(Context context){
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		display_width = dm.widthPixels;
		display_height = dm.heightPixels;

		mWdensity = 1.5F;
		mHdensity = 1.6666666F;
		
		// 只解码图片边界，获取宽度和高度
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no bitmap is
        // allocated.
        opt.inJustDecodeBounds = true; 
		BitmapFactory.decodeResource(context.getResources(), R.drawable.btn_menu_a01, opt);
		mHeight = opt.outHeight;
		mWidth = opt.outWidth;

		int h=0;
		int b=0;
		
		// Button size depends on the screen width: 640 px gives 128x98, 480 px gives 96x82, and
		// any other width 64x49. Five buttons then span 640, 480 or 320 px.
		if(context.getResources().getDisplayMetrics().widthPixels == 640){
			b=128;
			h=98;
		}
		else if(context.getResources().getDisplayMetrics().widthPixels == 480){
			b=96;
			h=82;
		}
		else{
			b=64;
			h=49;
		}
		
		// This is set before any button exists, so the first setTabIndex call always counts as a
		// change.
		mCurrentIndex = -1;
		
		// The down button is pinned bottom-right, with more to its left and map to the left of
		// more. National scenic is pinned bottom-left, with my city to its right.
		RelativeLayout.LayoutParams paramsDown = new RelativeLayout.LayoutParams(b, h);
		paramsDown.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		paramsDown.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		 downButton= new ImageView(context);
		 downButton.setOnClickListener(mClickListener);
		 downButton.setId(ID_DOWN);
		 addView( downButton, paramsDown);
		
		RelativeLayout.LayoutParams paramsMore = new RelativeLayout.LayoutParams(b, h);
		paramsMore.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsMore.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		paramsMore.addRule(RelativeLayout.LEFT_OF, ID_DOWN);
		mImageMore = new ImageView(context);
		mImageMore.setOnClickListener(mClickListener);
		mImageMore.setId(ID_MORE);
		mImageMore.setImageResource(R.drawable.btn_menu_d01);
		addView(mImageMore, paramsMore);
		
		RelativeLayout.LayoutParams paramsFreeScenic = new RelativeLayout.LayoutParams(b, h);
		paramsFreeScenic.addRule(RelativeLayout.CENTER_HORIZONTAL);
		paramsFreeScenic.addRule(RelativeLayout.LEFT_OF, ID_MORE);
		paramsFreeScenic.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageMAPScenic = new ImageView(context);
		mImageMAPScenic.setOnClickListener(mClickListener);
		mImageMAPScenic.setId(ID_FREESCENIC);
		mImageMAPScenic.setImageResource(R.drawable.btn_menu_c01);
		addView(mImageMAPScenic , paramsFreeScenic);
		
		RelativeLayout.LayoutParams paramsNationalScenic = new RelativeLayout.LayoutParams(b, h);
		paramsNationalScenic.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		paramsNationalScenic.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageNationalScenicButton = new ImageView(context);
		mImageNationalScenicButton.setOnClickListener(mClickListener);
		mImageNationalScenicButton.setImageResource(R.drawable.btn_menu_a01);
		mImageNationalScenicButton.setId(ID_NATIONALSCENIC);
		addView(mImageNationalScenicButton, paramsNationalScenic);
		
		RelativeLayout.LayoutParams paramsMyCity = new RelativeLayout.LayoutParams(b, h);
		paramsMyCity.addRule(RelativeLayout.RIGHT_OF, ID_NATIONALSCENIC);
		paramsMyCity.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageMyCityButton = new ImageView(context);
		mImageMyCityButton.setOnClickListener(mClickListener);
		mImageMyCityButton.setId(ID_MYCITY);
		// The my city and down buttons get no image here, so they show nothing unless one is set
		// elsewhere.
		addView(mImageMyCityButton, paramsMyCity);
		
		
	}

	/**
	 * Compares only the language code of the default locale with English, so en_US and en_GB give
	 * true and zh_CN gives false.
	 */
	public static boolean isEnglish() {
		Locale locale = Locale.getDefault();
		return Locale.ENGLISH.getLanguage().equals(locale.getLanguage());
	}

	/**
	 * The change is posted to mHandler, so it happens on a later pass of that handler's looper,
	 * not during this call. An existing parent is cast to RelativeLayout, and any other parent
	 * type throws ClassCastException.
	 */
	public void addToLayout(final RelativeLayout layout) {
		final ViewParent vp = getParent();
		if (vp == null) {
			mHandler.post(new Runnable() {
				public void run() {
					layout.addView(TabTwoView.this);
				}
			});
		} else {
			final RelativeLayout parentLayout = (RelativeLayout) vp;
			mHandler.post(new Runnable() {
				public void run() {
					// A View can have only one parent, so it has to be removed first; otherwise
					// addView throws IllegalStateException.
					parentLayout.removeView(TabTwoView.this);
					layout.addView(TabTwoView.this);
				}
			});
		}
	}
}
