/*
 * Shows one picture drawable with its title in a full-screen popup. The constructor inflates the
 * layout into a ViewFlipper with enter and exit animations and wraps it in a focusable
 * PopupWindow. show_Photo toggles the popup, and the back image dismisses it.
 */
package com.talvetro.ego.view.track;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.talvetro.ego.view.R;

public class Photo_ViewPopupWindow 
{
	private Context context;
	private PopupWindow muenpopup;
	private View view;
	String name;
	private ViewFlipper mViewFlipper;
	private Drawable drawable;
	/**
	 * 
	 * @param context		上下文
	 * @param view			弹出窗口依附的视图
	 * @param name			照片的名称
	 * @param drawable		照片的内容
	 */
	public Photo_ViewPopupWindow(Context context, View view, String name, Drawable drawable)
	{
		this.context=context;
		this.view=view;
		this.name=name;
		this.drawable=drawable;
		initMuenPopupMenu();
	}

	/**
	 * 初始化照片显示的MenuPopup窗口
	 */
	private void initMuenPopupMenu()
	{
		mViewFlipper = new ViewFlipper(context);
		mViewFlipper.setInAnimation(AnimationUtils.loadAnimation(context, R.anim.menu_in));
		mViewFlipper.setOutAnimation(AnimationUtils.loadAnimation(context, R.anim.menu_out));
		LayoutInflater inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View imageChooseView=inflater.inflate(R.layout.track_photo_view,null);
		// The back image dismisses the popup; muenpopup is assigned later in this method, before
		// any click can happen.
		ImageView back=(ImageView)imageChooseView.findViewById(R.id.track_photoview_backmenu);
		back.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				muenpopup.dismiss();
			}	
        });
		TextView picname=(TextView)imageChooseView.findViewById(R.id.track_photoview_name);
		picname.setText(name);
		
		ImageView is=(ImageView)imageChooseView.findViewById(R.id.imageswitch);
		is.setBackgroundDrawable(drawable);
		// The flipper holds this one view only, and its flip interval is 600000 ms, which is ten
		// minutes.
		mViewFlipper.addView(imageChooseView);
		mViewFlipper.setFlipInterval(600000);
		// The popup fills the screen in both directions, with a white background.
		muenpopup = new PopupWindow(mViewFlipper,ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		muenpopup.setFocusable(true);
		muenpopup.update();
	}
	
	/**
	 * 显示照片的MenuPopup窗口
	 */
	public void show_Photo()
	{
		// Dismisses the popup if it is showing; otherwise shows it at the top with no offset and
		// starts the flipper.
		if(muenpopup!=null)
		{
			if(muenpopup.isShowing())
			{
				muenpopup.dismiss();
			}
			else
			{
					muenpopup.showAtLocation(view,Gravity.TOP, 0, 0);
				mViewFlipper.startFlipping();
			}
		}
	}
	
	
	
}
