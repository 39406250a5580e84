/*
 * Opens the guide map from a scenic detail screen and checks drawing, panning, zoom limits, point
 * taps and the audio player bar under Robolectric. Every test enters through open, which keeps the
 * controller so tearDown can close the activity. touch, drag and pinch build raw MotionEvents and
 * dispatch them straight to the map view, while pixel renders the view into a bitmap so near can
 * compare a sampled colour. realityCoord is read as the top-left corner of the visible window in
 * map pixels, and each assertion on it follows from the gestures made before it.
 */
package com.talvetro.ego.view.tutorials;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.MotionEvent.PointerCoords;
import android.view.MotionEvent.PointerProperties;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.view.Panel;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.scenic.DetailScenicActivity;

/** 导览图：景点详情的"导览图"打开，切片画出，拖动、缩放不出图界，点讲解点播放，播放条 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TutorialsTest {
	private ActivityController<TutorialsActivity> controller;

	@Before
	public void setUp() {
		Host.device();
	}

	@After
	public void tearDown() {
		// The second test destroys its own activity and sets the controller to null, so this only
		// cleans up after tests that leave it open.
		if (controller != null)
			controller.pause().stop().destroy();
	}

	/**
	 * Goes through the detail screen for scenic id 101 so the real intent and its scenic_id extra
	 * are tested; the waits let the screen finish loading before and after the click.
	 */
	private TutorialsActivity open() {
		ScenicData gugong = new ScenicData();
		gugong.setScenicId("101");
		gugong.setScenicName("故宫");
		DetailScenicActivity detail = Robolectric.buildActivity(DetailScenicActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), DetailScenicActivity.class).putExtra("scenicData", gugong)).setup().get();
		Host.run(1500);
		detail.findViewById(R.id.dlu).performClick();
		Host.run(1500);
		Intent i = shadowOf(detail).getNextStartedActivity();
		assertEquals(TutorialsActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("101", i.getStringExtra("scenic_id"));
		controller = Robolectric.buildActivity(TutorialsActivity.class, i).setup();
		return controller.get();
	}

	private static void touch(View v, int action, float x, float y) {
		// A single-pointer event with down time and event time both set to now and no meta state.
		v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	private static void drag(View v, float x0, float y0, float x1, float y1) {
		touch(v, MotionEvent.ACTION_DOWN, x0, y0);
		touch(v, MotionEvent.ACTION_MOVE, x1, y1);
		touch(v, MotionEvent.ACTION_UP, x1, y1);
	}

	/**
	 * Draws the whole view into an ARGB bitmap and reads one pixel from it.
	 */
	private static int pixel(View v, int x, int y) {
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		return b.getPixel(x, y);
	}

	/**
	 * True when each of red, green and blue differs from the expected colour by at most 8.
	 */
	private static boolean near(int rgb, int pixel) {
		return Math.abs(Color.red(pixel) - Color.red(rgb)) < 9 && Math.abs(Color.green(pixel) - Color.green(rgb)) < 9
				&& Math.abs(Color.blue(pixel) - Color.blue(rgb)) < 9;
	}

	/**
	 * Two pointers start 100 pixels apart at x 100 and 200, then the second moves to 100 plus 100
	 * times spread; spread 1.5 ends them 150 apart and 0.5 ends them 50 apart.
	 */
	private static void pinch(View v, float spread) {
		long t = SystemClock.uptimeMillis();
		PointerProperties[] pp = { new PointerProperties(), new PointerProperties() };
		pp[1].id = 1;
		PointerCoords[] pc = { new PointerCoords(), new PointerCoords() };
		pc[0].x = pc[0].y = pc[1].y = 100;
		pc[1].x = 200;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		pc[1].x = 100 + 100 * spread;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	/** 打开导览图：切片画出；拖动、捏合和放大缩小按钮都停在图内（图 800×600，屏 320 宽） */
	@Test
	public void mapDrawsAndMovesWithinItsBounds() {
		TutorialsActivity a = open();
		TutorialsView map = (TutorialsView) a.findViewById(R.id.show);
		assertEquals(200, map.realityCoord.x);
		assertEquals(120, map.realityCoord.y);
		// 图上 x=400 处两片相接，窗口从 200 起：屏上 200 的左边是第一片，右边是第二片
		assertTrue(near(0x95a5a6, pixel(map, 100, 100)));
		assertTrue(near(0x7f8c8d, pixel(map, 250, 100)));
		drag(map, 200, 100, 100, 100);
		// Dragging the finger 100 pixels left moves the window 100 right, from 200 to 300.
		assertEquals(300, map.realityCoord.x);
		// 拖动中图跟着手指走，拖过图边露出的底色是 track_text；松手后退回图边
		touch(map, MotionEvent.ACTION_DOWN, 0, 0);
		touch(map, MotionEvent.ACTION_MOVE, 400, 400);
		assertTrue(near(0x333333, pixel(map, 50, 100)));
		touch(map, MotionEvent.ACTION_UP, 400, 400);
		// A drag far past the top-left edge clamps the window back to the origin once the finger
		// lifts.
		assertEquals(0, map.realityCoord.x);
		assertEquals(0, map.realityCoord.y);
		drag(map, 310, 400, 0, 0);
		drag(map, 310, 400, 0, 0);
		// Two large drags toward the top-left push the window to its far corner: 800 minus the 320
		// screen width, and 600 minus 480.
		assertEquals(800 - 320, map.realityCoord.x);
		assertEquals(600 - 480, map.realityCoord.y);

		View zoomIn = a.findViewById(R.id.zoomin), zoomOut = a.findViewById(R.id.zoomout);
		zoomIn.performClick();
		// One zoom-in step scales by 1.2: width 800 becomes 960, and window x 480 becomes 576.
		assertEquals(960, map.getTutorials().getWith());
		assertEquals(576, map.realityCoord.x);
		for (int i = 0; i < 9; i++)
			zoomIn.performClick();
		assertEquals("已经放大到最大限度", ShadowToast.getTextOfLatestToast());
		for (int i = 0; i < 9; i++)
			zoomOut.performClick();
		// Nine zoom-out steps return to the base width, and the window must again fit inside the
		// 800 by 600 map.
		assertEquals(800, map.getTutorials().getWith());
		assertTrue(map.realityCoord.x + 320 <= 800 && map.realityCoord.y + 480 <= 600);
		zoomOut.performClick();
		// The base width is also the lower limit, so one more zoom-out only shows a toast.
		assertEquals("已经缩小到最大限度", ShadowToast.getTextOfLatestToast());
		assertEquals(800, map.getTutorials().getWith());
		pinch(map, 1.5f);
		assertEquals(960, map.getTutorials().getWith());
		pinch(map, 0.5f);
		assertEquals(800, map.getTutorials().getWith());
	}

	/** 点讲解点：面板打开显示名字，播放服务播这段录音；播放/暂停、后退、快进、拖进度条 */
	@Test
	public void tapOnAPointPlaysItAndThePlayerBarWorks() {
		// Registers a 60000 ms clip with no preparation delay for the point's URL, so progress
		// values can be computed from that length.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://res.travelapp.example/mp3/1012.mp3"),
				new ShadowMediaPlayer.MediaInfo(60000, 0));
		TutorialsActivity a = open();
		TutorialsView map = (TutorialsView) a.findViewById(R.id.show);
		Panel panel = (Panel) a.findViewById(R.id.topPanel);
		// Moves the window from x 200 to 100, so the map point (200,300) appears at screen
		// (100,180) with the window at y 120.
		drag(map, 100, 100, 200, 100);
		// 太和殿在图上 (200,300)，窗口在 (100,120)
		touch(map, MotionEvent.ACTION_DOWN, 100, 180);
		touch(map, MotionEvent.ACTION_UP, 100, 180);
		assertTrue(panel.isOpen());
		assertEquals("太和殿", ((TextView) a.findViewById(R.id.playShow)).getText().toString());
		Host.run(0);
		// A dialog shows while the clip is being prepared and has closed by the later check.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		Intent play = shadowOf(a).getNextStartedService();
		assertEquals("1012", play.getStringExtra("eld_id"));
		// The service is built by hand from the intent the activity started, so the player bar
		// talks to this instance.
		PlayerEngineService service = Robolectric.buildService(PlayerEngineService.class, play).create().startCommand(0, 1).get();
		Host.run(2500);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		ImageButton button = (ImageButton) a.findViewById(R.id.playButton);
		assertEquals(a.getResources().getDrawable(R.drawable.btn_sound_b11).getConstantState(), button.getBackground().getConstantState());

		button.performClick();
		Host.run(500);
		assertEquals(a.getResources().getDrawable(R.drawable.btn_sound_b01).getConstantState(), button.getBackground().getConstantState());
		a.findViewById(R.id.nextButton).performClick();
		Host.run(500);
		a.findViewById(R.id.nextButton).performClick();
		Host.run(500);
		SeekBar bar = (SeekBar) a.findViewById(R.id.progress_bar);
		// Two forward steps reach 20000 ms, which is 33 percent of the 60000 ms clip.
		assertEquals(20000 * 100 / 60000, bar.getProgress());
		a.findViewById(R.id.backButton).performClick();
		Host.run(500);
		// One backward step goes from 20000 to 10000 ms, which is 16 percent.
		assertEquals(10000 * 100 / 60000, bar.getProgress());
		// The listener is called around setProgress because a seek is only applied when tracking
		// stops.
		shadowOf(bar).getOnSeekBarChangeListener().onStartTrackingTouch(bar);
		bar.setProgress(50);
		shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
		Host.run(500);
		assertEquals(50, bar.getProgress());
		// 50 percent of the 60000 ms clip puts the player at 30000 ms.
		assertEquals(30000, ((android.media.MediaPlayer) ReflectionHelpers.getField(service, "mediaPlayer")).getCurrentPosition());

		// 再点同一点不重新开始；点空白处什么也不做
		touch(map, MotionEvent.ACTION_DOWN, 100, 180);
		touch(map, MotionEvent.ACTION_UP, 100, 180);
		touch(map, MotionEvent.ACTION_DOWN, 300, 20);
		touch(map, MotionEvent.ACTION_UP, 300, 20);
		// Neither tap starts the service again.
		assertEquals(null, shadowOf(a).getNextStartedService());
		controller.pause().stop().destroy();
		// Cleared so tearDown does not destroy the activity a second time.
		controller = null;
		Host.run(0);
		// Destroying the activity must make the playing service stop itself.
		assertTrue(shadowOf(service).isStoppedBySelf());
	}
}
