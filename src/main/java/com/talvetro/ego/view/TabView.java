/*
 * Builds a bottom bar of four image tabs inside a RelativeLayout and keeps one of them marked as
 * selected. initTabView creates the buttons, chains them left to right by their ids and sizes them
 * from the screen width. Each click goes through mClickListener to setTabIndex, which swaps the
 * drawables, records mCurrentIndex and optionally notifies the listener. addToLayout moves the bar
 * into another layout on a later handler pass, and isEnglish is a standalone locale check.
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

/**
 * 	A four tab bar
 * 	有4个TAB的公共TAB控件
 *
 */
public class TabView extends RelativeLayout
{
	
	/**
	 * Callback of TabChanged event in View
	 * TAB change事件回调接口，需要自行实现
	 */
	public interface TabListener1
	{
		void onTabChanged(int tabIndex);
	}
	//Width && height of the tab button TAB按钮的宽度、高度
	public static int mWidth = 80;
	/**
	 * Static, so every instance shares these two values; each initTabView call overwrites both
	 * with the pixel bounds of btn_menu_a01.
	 */
	public static int mHeight = 50;
	
	private ImageView mImageNationalScenicButton;
	private ImageView mImageMyCityButton;
	private ImageView mImageMAPScenic;
	private ImageView mImageMore; 
	
    public static float mWdensity;
    public static float mHdensity;
    
	/**
	 * -1 means no tab is selected yet; 0 to 3 map to the four buttons from left to right.
	 */
	public int mCurrentIndex;//current selected tab,记录已选中的TAB

	/**
	 * These are sibling view ids that the RIGHT_OF rules use to chain the buttons, so they must
	 * differ from each other within this layout.
	 */
	private final int ID_MYCITY = 1;//control ID定义控件值
	private final int ID_MORE = 2;
	private final int ID_NATIONALSCENIC = 3;
	private final int ID_FREESCENIC = 4;
	private int display_width=0;
	private int display_height=0;
	
	public TabView(Context context)
	{
		this(context, null);
	}

	public TabView(Context context, AttributeSet attrs)
	{
		this(context, attrs, 0);
	}

	public TabView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		
		initTabView(context);
	}
	
	private TabListener1 mListener;

	public void setTabListener(TabListener1 listener)
	{
		mListener = listener;
	}
	
	/**
	 * Does nothing when index equals the current one, so a repeated click never fires the callback
	 * twice. Otherwise it shows the new tab's selected drawable, restores the old tab's unselected
	 * drawable, then stores index before calling the listener, so the listener already sees
	 * mCurrentIndex updated. An index outside 0..3 sets no new image but is still stored and
	 * reported.
	 */
	public void setTabIndex(int index, boolean invokeCallback)
	{
		if (mCurrentIndex != index)
		{	
			// set new tab select
			switch(index){
			case 0:
				mImageNationalScenicButton.setImageResource(R.drawable.btn_menu_a02);
				break;
			case 1:    
				break;
			case 2:
				mImageMAPScenic.setImageResource(R.drawable.btn_menu_c02);
				break;
			case 3:
				mImageMore.setImageResource(R.drawable.btn_menu_d02);
				break;
			}
			
			// Skipped on the first selection, when no tab was highlighted yet.
			if (-1 != mCurrentIndex)
			{
				// switch old off
				if(mCurrentIndex == 0){
					mImageNationalScenicButton.setImageResource(R.drawable.btn_menu_a01);
				}
				else if(1 == mCurrentIndex){  	
				}				
				else if(2 == mCurrentIndex){
					mImageMAPScenic.setImageResource(R.drawable.btn_menu_c01);
				}
				else if(3 == mCurrentIndex){
					mImageMore.setImageResource(R.drawable.btn_menu_d01);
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
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        		
        display_width = dm.widthPixels;
        display_height = dm.heightPixels;
     
        mWdensity=1.5f;
        mHdensity=1.6666666f;
        
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// With inJustDecodeBounds set, no bitmap is allocated; only outWidth and outHeight are
		// filled in.
		opt.inJustDecodeBounds = true;
		// only reads the bounds of the tab image
		BitmapFactory.decodeResource(context.getResources(),
				R.drawable.btn_menu_a01, opt);

		mHeight = opt.outHeight;
		mWidth  = opt.outWidth;

		mCurrentIndex = -1;
		int with;
		int hight;
		// Tab size is picked by exact screen width. At 640 px each tab is 160x98, so four tabs
		// span 640 px; at 480 px each is 120x82, spanning 480; any other width falls back to
		// 80x49.
		if(context.getResources().getDisplayMetrics().widthPixels==640){
			with = 160;
			hight = 98;
			
		}else if(context.getResources().getDisplayMetrics().widthPixels==480){
			with = 120;
			hight = 82;
		}else{
			with = 80;
			hight = 49;
		}
		LayoutParams param = new LayoutParams(with,
				hight);
		// Left tab
		param.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageNationalScenicButton = new ImageView(context);
		// mClickListener is already non-null here, because field initializers run after the super
		// constructor and before initTabView is called.
		mImageNationalScenicButton.setOnClickListener(mClickListener);//set event for click
		mImageNationalScenicButton.setImageResource(R.drawable.btn_menu_a01);
		mImageNationalScenicButton.setId(ID_NATIONALSCENIC);
		addView(mImageNationalScenicButton, param);

		// 2nd tab		
		param = new LayoutParams(with,
				hight);		
		param.addRule(RelativeLayout.RIGHT_OF, ID_NATIONALSCENIC);
		
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mImageMyCityButton = new ImageView(context);
		mImageMyCityButton.setOnClickListener(mClickListener);//set event for click
		
		mImageMyCityButton.setId(ID_MYCITY);		
		addView(mImageMyCityButton, param);
		
		// 3rd tab
		param = new LayoutParams(with,
				hight);
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.RIGHT_OF, ID_MYCITY);
	
		mImageMAPScenic = new ImageView(context);
		mImageMAPScenic.setOnClickListener(mClickListener);//set event for click
		mImageMAPScenic.setId(ID_FREESCENIC);
		mImageMAPScenic.setImageResource(R.drawable.btn_menu_c01);
		addView(mImageMAPScenic, param);

		// 4th tab // more
		param = new LayoutParams(with,
				hight);

		// right tab	
		param.addRule(RelativeLayout.CENTER_HORIZONTAL); 
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		param.addRule(RelativeLayout.RIGHT_OF, ID_FREESCENIC);
		
		mImageMore = new ImageView(context);
		mImageMore.setOnClickListener(mClickListener);//set event for click
		mImageMore.setId(ID_MORE);
		mImageMore.setImageResource(R.drawable.btn_menu_d01);
		addView(mImageMore, param);
	}


	//set event for click
	private OnClickListener mClickListener = new OnClickListener()
	{
		public void onClick(View v)
		{
			if (v == mImageNationalScenicButton)
			{
				setTabIndex(0);
			}
			else if (v == mImageMyCityButton)
			{
				setTabIndex(1);
			}
			else if(v == mImageMAPScenic)
			{
				setTabIndex(2);
			}
			else if (v == mImageMore)
			{
				setTabIndex(3);
			}
		}
	};

	/**
	 * 判断语言，true: english  false: other
	 */
	public static boolean isEnglish()
	{
		boolean flag = true;
		Locale _curr = Locale.getDefault();		
		
		// Only the language code of the default locale is compared, so en_US and en_GB both give
		// true and fr_FR gives false.
		if (!Locale.ENGLISH.getLanguage().equals(_curr.getLanguage()))
			flag = false;
		return flag;
	}
	
	/**
	 * Bound to the looper of the thread that constructs the view, so posted work runs on that
	 * thread.
	 */
	private Handler mHandler = new Handler();

	/**
	 * Reads the parent now and defers the move. A detached bar is just added to layout; otherwise
	 * it is first removed from its parent, because a view that still has a parent cannot be added
	 * elsewhere. That parent must be a RelativeLayout for the cast to succeed.
	 */
	public void addToLayout(final RelativeLayout layout)
	{
		ViewParent vp = this.getParent();
		if (vp == null)
		{
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					layout.addView(TabView.this);
				}});

		}
		else
		{
			final RelativeLayout parentLayout = (RelativeLayout)vp;
			mHandler.post(new Runnable(){
				@Override
				public void run() {
					parentLayout.removeView(TabView.this);
					layout.addView(TabView.this);
				}});
		}
	}
}
