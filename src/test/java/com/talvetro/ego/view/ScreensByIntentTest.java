/*
 * Opens screens that have no entry from the main menu by building them straight from an Intent,
 * against the stub server and a freshly emptied /sdcard/ego. gugong builds the sample spot used by
 * the download and map tests. Each test checks what the screen shows, the toasts it raises and the
 * files it leaves on storage.
 */
package com.talvetro.ego.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.model.ExplainData;
import com.talvetro.ego.model.ScenicData;

/** 应用里没有入口的画面，按它们的意图打开 */
@RunWith(RobolectricTestRunner.class)
public class ScreensByIntentTest {

	@Before
	public void setUp() {
		Host.device();
	}

	/**
	 * Returns a new object on each call, so one test can change it without affecting another.
	 */
	private static ScenicData gugong() {
		ScenicData s = new ScenicData();
		s.setScenicId("101");
		s.setScenicName("故宫");
		s.setScenic_address("北京市东城区景山前街4号");
		s.setLat("39.918");
		s.setLongs("116.397");
		s.setDownurl("http://res.travelapp.example/zip/gugong.zip");
		return s;
	}

	/** 下载进度：等待下载的景点各一行，点进度条暂停、继续，下完这一行去掉、讲解包解开 */
	@Test
	public void downActivityDownloadsTheWaitingSpots() {
		// DownActivity and ViewUitil keep static lists; they are cleared here so rows from earlier
		// tests do not appear.
		DownActivity.nameList.clear();
		DownActivity.listTask.clear();
		ViewUitil.getElist().clear();
		ViewUitil.getElist().add(gugong());
		PausedExecutorService background = new PausedExecutorService();
		// The held executor keeps the download from running until runAll, so the pause and resume
		// clicks act on an unfinished task.
		ShadowPausedAsyncTask.overrideExecutor(background);
		DownActivity down = Robolectric.buildActivity(DownActivity.class).setup().get();
		ViewGroup rows = (ViewGroup) down.findViewById(R.id.up_fill);
		assertEquals("故宫", ((TextView) rows.findViewById(R.id.up_textView)).getText());
		// Clicking the progress bar toggles: the first click pauses, the second resumes.
		rows.findViewById(R.id.up_progressBar).performClick();
		assertEquals("暂停", ShadowToast.getTextOfLatestToast());
		rows.findViewById(R.id.up_progressBar).performClick();
		assertEquals("继续", ShadowToast.getTextOfLatestToast());
		background.runAll();
		Host.run(200);
		assertEquals("故宫 下载完成", ShadowToast.getTextOfLatestToast());
		// The finished row has been removed, leaving no children.
		assertEquals(0, rows.getChildCount());
		// The downloaded zip was unpacked into a gugong folder.
		assertTrue(new File("/sdcard/ego/zip/gugong/gugong.xml").exists());
		// Cleared again because the static list outlives this test.
		ViewUitil.getElist().clear();
	}

	/** 单个讲解：没有内容时向服务器取来存下再显示，点图片下载图片 */
	@Test
	public void smallScenicFetchesTheMissingExplanation() {
		// Creates the folder that the explanation's resource path points into.
		new File("/sdcard/ego/zip/gugong").mkdirs();
		ExplainData e = new ExplainData();
		e.setExplainId("1012");
		e.setScenicId("101");
		e.setExplainName("太和殿");
		// Empty content is the case in which the screen fetches the text.
		e.setScenicContent("");
		e.setExplainImg("http://res.travelapp.example/img/taihedian.png");
		e.setResourcePath("/sdcard/ego/zip/gugong/taihedian");
		e.setFlag(0);
		ExplainBiz biz = new ExplainBiz(RuntimeEnvironment.getApplication());
		biz.saveExplain(e, null, 2);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SmallSecnicActivity.class).putExtra("explain_id", "1012");
		SmallSecnicActivity screen = Robolectric.buildActivity(SmallSecnicActivity.class, intent).setup().get();
		assertEquals("太和殿", ((TextView) screen.findViewById(R.id.title_name)).getText());
		// The HTML last given to the WebView must contain the fetched text and match what was
		// written back to the database row.
		String html = shadowOf((WebView) screen.findViewById(R.id.scenic_detail)).getLastLoadDataWithBaseURL().data;
		assertTrue(html, html.contains("金銮殿"));
		assertEquals(html, biz.getExplainByExplainId("1012").getScenicContent());
		ImageView image = (ImageView) screen.findViewById(R.id.specific_scenic_image);
		image.performClick();
		Host.run(1000);
		// After the real-time wait, the main looper clock is advanced 100 ms for work posted with
		// a delay.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The image is saved as the resource path plus ".icon": "/sdcard/ego/zip/gugong/taihedian"
		// gives "/sdcard/ego/zip/gugong/taihedian.icon".
		assertTrue(new File("/sdcard/ego/zip/gugong/taihedian.icon").length() > 0);
		assertNotNull(image.getDrawable());
		// 库里没有这条讲解：提示没有数据并关掉
		intent.putExtra("explain_id", "9999");
		screen = Robolectric.buildActivity(SmallSecnicActivity.class, intent).setup().get();
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	/** 一个景点在地图上（谷歌、百度两种）：缩放 13，一个标记，弹框写着名称和地址，点它关掉 */
	@Test
	public void oneSpotOnAMap() {
		for (Class<? extends Activity> map : new Class[] { AShowSingleMap.class, AShowSingleBaiDuMap.class }) {
			Intent intent = new Intent(RuntimeEnvironment.getApplication(), map).putExtra("ScenicData", gugong());
			Activity screen = Robolectric.buildActivity(map, intent).setup().get();
			ViewGroup mapView = (ViewGroup) screen.findViewById(R.id.showmapview);
			// Google and Baidu MapView are unrelated classes, so the cast follows the runtime type
			// to read the zoom level.
			int zoom = mapView instanceof com.google.android.maps.MapView ? ((com.google.android.maps.MapView) mapView).getZoomLevel()
					: ((com.baidu.mapapi.MapView) mapView).getZoomLevel();
			assertEquals(13, zoom);
			assertEquals("故宫", ((TextView) screen.findViewById(R.id.position_title)).getText());
			assertEquals("北京市东城区景山前街4号", ((TextView) screen.findViewById(R.id.position_text)).getText());
			// Clicking the popup finishes the whole screen.
			screen.findViewById(R.id.gotoinfoscenic).performClick();
			assertTrue(screen.isFinishing());
		}
	}

	/** 反馈画面：打开反馈 SDK，没有错误 */
	@Test
	public void feedbackScreenOpensTheFeedbackSdk() {
		// Only checks that the screen is created without throwing.
		assertNotNull(Robolectric.buildActivity(FeekBackActivity.class).setup().get());
	}
}
