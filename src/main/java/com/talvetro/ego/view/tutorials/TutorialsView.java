/*
 * Draws a pannable, zoomable map bitmap and turns taps on it into narration requests. realityCoord
 * is the top-left corner of the visible window in map pixels at the current zoom. Each pan or zoom
 * clamps it and asks Tutorials.drawPicture for the bitmap at that offset. While a finger drags, a
 * Matrix previews the movement; on release the drag is applied to realityCoord, the tap point goes
 * to playMap3, and the bitmap is rebuilt. initTutorialsView must be called before initTutorials,
 * because the clamping uses the window size it chooses.
 */
package com.talvetro.ego.view.tutorials;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.talvetro.ego.db.tutorials.TutorialsBiz;
import com.talvetro.ego.modle.tutorials.Coord;
import com.talvetro.ego.modle.tutorials.Tutorials;
import com.talvetro.ego.view.Panel;
import com.talvetro.ego.view.R;

import java.util.Date;

/**
 * 街区导览视图
 * 
 */
public class TutorialsView extends View {

	final int NONE = 0;
	// 单点拖动
	final int DRAG = 1;
	// 多点触控
	final int ZOOM = 2;
	// 屏幕移动
	final int UP = 3;
	/**
	 * 7200000 ms is two hours, the minimum gap between repeated zoom-limit toasts.
	 */
	final long INTERVAL = 7200000;

	int FACE_WITH = 640;
	int FACE_HIGHT = 960;

	/**
	 * Explanation id returned by the last playMap3 call and passed back on the next tap.
	 */
	String tempExplain_id = "-1";

	// 当前的操作模式NONE, DRAG, ZOOM
	int mode = NONE;

	/**
	 * Used only to preview drags and pinches; it is reset on release.
	 */
	Matrix matrix = new Matrix();
	// 记录多点触控前的Matrix对象变化
	Matrix savedMatrix = new Matrix();
	PointF start = new PointF();
	PointF mid = new PointF();
	/**
	 * Finger spacing at the last pinch step.
	 */
	float oldDist = 1f;

	// 操作：1 单点拖动，3 屏幕移动
	int action = UP;

	// 实际 偏移像素
	Coord realityCoord = new Coord();
	/**
	 * Screen position of the last ACTION_DOWN.
	 */
	Coord realityOld = new Coord();
	// 实际点击 坐标，计算点击 XYZ 坐标使用
	Coord clickCoord = new Coord();

	/**
	 * Cumulative zoom factor, kept between 1 and 5.5 by 1.2x steps.
	 */
	private float sz = 1f;

	float scale;

	Context context;
	Tutorials tutorials;

	// 平面图 位图信息
	Bitmap tutBitmap;

	private Toast ts;

	// Times of the last zoom-out and zoom-in limit toasts, in milliseconds.
	private long lastZoomOutToastTime;
	private long lastZoomInToastTime;

	Panel topPanel;
	public TutorialsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;

	}

	public void initTutorialsView() {
		// Picks the viewport from the display height; 960 gives a 960 x 640 window, and unknown
		// heights fall back to 320 x 480.
		int hightpix = context.getResources().getDisplayMetrics().heightPixels;

		if (hightpix == 960) {
			FACE_HIGHT = 640;
			FACE_WITH = 960;
		} else if (hightpix == 854) {
			FACE_WITH = 480;
			FACE_HIGHT = 854;
		} else if (hightpix == 800) {
			FACE_WITH = 480;
			FACE_HIGHT = 800;
		} else if (hightpix == 480) {
			FACE_WITH = 800;
			FACE_HIGHT = 480;
		} else {
			FACE_WITH = 320;
			FACE_HIGHT = 480;
		}

		realityCoord.x = 200;
		realityCoord.y = 200;

	}

	// 更新View
	public void refreshView() {

		// Called every 4 s through the activity's message 6 to redraw the points.
		tutBitmap = tutorials.drawPicture(realityCoord.x, realityCoord.y);
		this.postInvalidate();
	}

	Handler playerHandler;

	public void initTutorials(String scenic_id, Handler playerHandler, Panel topPanel) {
		this.playerHandler = playerHandler;
		this.topPanel = topPanel;
		TutorialsBiz biz = new TutorialsBiz(context);
		tutorials = biz.getTutorialsByScenery_id(scenic_id);
		tutorials.init();

		// Clamps to the far edge first, then to 0, so a map smaller than the window starts at 0,
		// e.g. width 300 with window 480 gives -180, then 0.
		if (realityCoord.y + FACE_HIGHT > tutorials.getHight()) {
			realityCoord.y = tutorials.getHight() - FACE_HIGHT;
		}

		if (realityCoord.x + FACE_WITH > tutorials.getWith()) {
			realityCoord.x = tutorials.getWith() - FACE_WITH;
		}

		if (realityCoord.x < 0) {
			realityCoord.x = 0;
		}
		if (realityCoord.y < 0) {
			realityCoord.y = 0;
		}

		tutBitmap = tutorials.drawPicture(realityCoord.x, realityCoord.y);
	}

	public Tutorials getTutorials() {
		return tutorials;
	}

	public void setTutorials(Tutorials tutorials) {
		this.tutorials = tutorials;
	}

	public void zoomOut() {
		boolean fla = false;
		float temp = sz;
		// A step from 1.0 gives about 0.83, which is below 1, so sz is restored and only the toast
		// path runs.
		sz /= 1.2f;
		if (sz < 1.0f) {
			sz = temp;
			Date nowDate = new Date();
			long temp2 = nowDate.getTime();
			// lastZoomOutToastTime starts at 0, so the first limit hit always shows a toast.
			if (temp2 - lastZoomOutToastTime > INTERVAL) {
				fla = true;
				lastZoomOutToastTime = temp2;
			}
			System.out.println("sjc" + fla);
			System.out.println("sjc" + (temp2 - temp));
			if (fla) {
				ts = Toast.makeText(context, "已经缩小到最大限度", 1000);
				ts.show();
			}
		} else {
			// Scales the offset with the map, e.g. x 600 becomes 500.
			realityCoord.x = (int) (realityCoord.x / 1.2f);
			realityCoord.y = (int) (realityCoord.y / 1.2f);
			tutorials.zoomOut();

			// Clamping uses the map size after tutorials.zoomOut.
			if (realityCoord.y + FACE_HIGHT > tutorials.getHight()) {
				realityCoord.y = tutorials.getHight() - FACE_HIGHT;
			}

			if (realityCoord.x + FACE_WITH > tutorials.getWith()) {
				realityCoord.x = tutorials.getWith() - FACE_WITH;
			}

			if (realityCoord.x < 0) {
				realityCoord.x = 0;
			}
			if (realityCoord.y < 0) {
				realityCoord.y = 0;
			}

			tutBitmap = tutorials.drawPicture(realityCoord.x, realityCoord.y);
			proofCoord();
		}

	}

	public void zoomIn() {
		float temp = sz;
		sz *= 1.2f;
		// Starting from 1, nine steps reach about 5.16; a tenth would give about 6.19, so at most
		// nine zoom-in steps are allowed.
		if (sz > 5.5f) {
			sz = temp;
			Date nowDate = new Date();
			long temp2 = nowDate.getTime();
			if (temp2 - lastZoomInToastTime > INTERVAL) {
				lastZoomInToastTime = temp2;
				ts = Toast.makeText(context, "已经放大到最大限度", 1000);
				ts.show();
			}
		} else {

			realityCoord.x = (int) (realityCoord.x * 1.2f);
			realityCoord.y = (int) (realityCoord.y * 1.2f);
			tutorials.zoomIn();
			tutBitmap = tutorials.drawPicture(realityCoord.x, realityCoord.y);
			proofCoord();
		}
	}

	// 校正屏幕 坐标
	private void proofCoord() {
		if (realityCoord.y + FACE_HIGHT > tutorials.getHight()) {
			realityCoord.y = tutorials.getHight() - FACE_HIGHT;
		}

		if (realityCoord.x + FACE_WITH > tutorials.getWith()) {
			realityCoord.x = tutorials.getWith() - FACE_WITH;
		}

		if (realityCoord.x < 0) {
			realityCoord.x = 0;
		}
		if (realityCoord.y < 0) {
			realityCoord.y = 0;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// 事件处理
		switch (event.getAction() & MotionEvent.ACTION_MASK) { // 与运算
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			
			realityOld.x = (int) event.getX();
			realityOld.y = (int) event.getY();
			// Tap position in map space, e.g. offset 200 plus touch 50 gives 250.
			clickCoord.x = realityCoord.x + realityOld.x;
			clickCoord.y = realityCoord.y + realityOld.y;
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
			matrix.reset();
			action = UP;
			// A drag 30 px to the right lowers x by 30, which reveals content further left.
			realityCoord.x = realityCoord.x - (int) (event.getX() - realityOld.x);
			realityCoord.y = realityCoord.y - (int) (event.getY() - realityOld.y);

			// Runs on every release, drags included, using the press position recorded on
			// ACTION_DOWN.
			tempExplain_id = tutorials.playMap3(clickCoord.x, clickCoord.y, this.playerHandler, context, topPanel, tempExplain_id);

			proofCoord();

			tutBitmap = tutorials.drawPicture(realityCoord.x, realityCoord.y);

			break;
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;

			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			oldDist = spacing(event);
			// Ignores pointers closer than 10 px, whose spacing would make unstable ratios.
			if (oldDist > 10f) {
				savedMatrix.set(matrix);
				midPoint(mid, event);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// 单指触摸の移動
			if (mode == DRAG) {
				action = DRAG;
				matrix.set(savedMatrix);
				// Subtracting the Tutorials offsets lines the preview up with the UP drawing in
				// onDraw.
				matrix.postTranslate(event.getX() - start.x - tutorials.getOffWith(), event.getY() - start.y - tutorials.getOffHight()); // 根据拖动的位移平移图片

			}
			// 多点触摸の拡大
			else if (mode == ZOOM) {
				float newDist = spacing(event);
				if (newDist > 40f) {
					float scale = newDist / oldDist;
					// Rounds to one decimal. A ratio above 1.2 triggers one zoomIn step and resets
					// oldDist, so the next step needs another spread, e.g. 100 to 130 gives 1.3.
					scale = Math.round(scale * 10) / 10f;
					if (scale > 1.2f) {
						zoomIn();
						oldDist = newDist;
					} else if (scale < 0.8) {
						zoomOut();
						oldDist = newDist;
					}
					matrix.set(savedMatrix);
					matrix.postScale(scale, scale, mid.x, mid.y);
				}
			}
			break;
		}
		this.postInvalidate();
		// 刷新
		return true;
	}

	public String getTempExplain_id() {
		return tempExplain_id;
	}

	public void setTempExplain_id(String tempExplain_id) {
		this.tempExplain_id = tempExplain_id;
	}

	// 触摸两点间距离
	private float spacing(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 计算中点
	private void midPoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x / 2, y / 2);
	}

	// 两点坐标和的两倍
	private void enlargePoint(PointF point, MotionEvent event) {
		float x = event.getX(0) + event.getX(1);
		float y = event.getY(0) + event.getY(1);
		point.set(x * 2, y * 2);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// action is 1 (DRAG) during single-finger moves and 3 (UP) after release.
		switch (action) {
		case 1:
			// Fills the background because a translated bitmap leaves parts of the view uncovered.
			canvas.drawColor(getResources().getColor(R.color.track_text));
			canvas.drawBitmap(tutBitmap, matrix, null);
			break;
		case 3:
			canvas.drawBitmap(tutBitmap, tutorials.getOffWith() * -1, tutorials.getOffHight() * -1, null);
			break;

		}

	}

	/**
	 * Recycles the bitmap, so the view must not be drawn afterwards.
	 */
	public void destroy() {
		tutBitmap.recycle();
		tutBitmap = null;
		tutorials = null;
	}
}
