/*
 * Draws a progress bar with the percentage centred on top of it. The label is recomputed only in
 * setProgress and painted after the normal bar in onDraw.
 */
package com.talvetro.ego.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 中间显示百分比的进度条
 */
public class MyProgress extends ProgressBar {
	private String text = "0%";
	private Paint mPaint;

	public MyProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setColor(Color.WHITE);
		// Size is given in scaled pixels, so the label follows the user's font-size setting.
		mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
	}

	@Override
	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
		// Integer percent of max. For example, progress 37 with max 200 gives 3700 / 200 = 18%,
		// and a max of 0 shows 0%. Only this method refreshes the text.
		text = (getMax() > 0 ? progress * 100 / getMax() : 0) + "%";
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();
		mPaint.getTextBounds(text, 0, text.length(), rect);
		// The x value leaves equal space on both sides of the text. The y value is the text
		// baseline, placed half the text height below the vertical middle.
		canvas.drawText(text, (getWidth() - rect.width()) / 2, (getHeight() + rect.height()) / 2, mPaint);
	}
}
