/*
 * Makes a vertical layout that shows or hides a content child when its handle child is clicked.
 * The handle is moved to the end or the start of the layout depending on position. The content
 * starts hidden. Its visibility is the only open/closed state, and setOpen changes it, sliding the
 * content in from the handle side when opening.
 */
package com.talvetro.ego.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 可收起的面板：子视图 panelHandle（把手）和 panelContent（内容），点把手打开或收起内容。
 * 属性 position（top 面板在上方，内容在把手之上，向下展开；bottom 相反）和 animationDuration（毫秒）
 */
public class Panel extends LinearLayout {
	private static final int TOP = 0;
	private int mPosition;
	private int mDuration;
	private View mHandle;
	private View mContent;

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Panel);
		// A value of 0 means top. Any other value is treated as bottom, both for handle placement
		// and for the slide direction.
		mPosition = a.getInteger(R.styleable.Panel_position, TOP);
		mDuration = a.getInteger(R.styleable.Panel_animationDuration, 500);
		a.recycle();
		setOrientation(VERTICAL);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = findViewById(R.id.panelHandle);
		mContent = findViewById(R.id.panelContent);
		removeView(mHandle);
		// For top, the handle is appended last so the content sits above it. Otherwise the handle
		// is inserted first so the content sits below it.
		addView(mHandle, mPosition == TOP ? getChildCount() : 0);
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				setOpen(!isOpen(), true);
			}
		});
	}

	public boolean isOpen() {
		return mContent.getVisibility() == VISIBLE;
	}

	/**
	 * 打开或收起内容，animate 时内容从把手一侧滑出
	 */
	public void setOpen(boolean open, boolean animate) {
		// Does nothing when the requested state already holds, so a repeated call does not restart
		// the animation.
		if (open == isOpen()) {
			return;
		}
		mContent.setVisibility(open ? VISIBLE : GONE);
		if (open && animate) {
			Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, mPosition == TOP ? -1 : 1, Animation.RELATIVE_TO_SELF, 0);
			animation.setDuration(mDuration);
			mContent.startAnimation(animation);
		}
	}
}
