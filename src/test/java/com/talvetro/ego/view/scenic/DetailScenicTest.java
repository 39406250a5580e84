package com.talvetro.ego.view.scenic;

import static com.talvetro.ego.view.scenic.Scenic.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.util.DataSource;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.view.R;

@RunWith(RobolectricTestRunner.class)
public class DetailScenicTest {

	@Before
	public void setUp() {
		Scenic.device();
	}

	@After
	public void tearDown() {
		Scenic.closeAll();
	}

	/** 景点详情：票价、电话、地址、优惠、介绍（展开/收起）、点图下载、讲解一页五条、评论 */
	@Test
	public void detailShowsTheSpot() throws Exception {
		DetailScenicActivity d = Scenic.detail(0);
		String shown = texts(d);
		assertTrue(shown, shown.contains("故宫|故宫|门票价格: 60|010-85007421|北京市东城区景山前街4号|持一卡通门票九折|"));
		WebView web = (WebView) d.findViewById(R.id.scenic_detail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("紫禁城"));
		d.findViewById(R.id.contentMoreButton).performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, web.getLayoutParams().height);
		d.findViewById(R.id.contentMoreButton).performClick();
		// 320 像素宽的屏上收起为 48
		assertEquals(48, web.getLayoutParams().height);

		ImageView image = (ImageView) d.findViewById(R.id.scenic_image);
		image.performClick();
		Host.run(500);
		assertTrue(new File("/sdcard/ego/1011.icon").exists());
		assertTrue(image.getDrawable() != null);

		assertTrue(shown, shown.contains("|更多|太和殿|御花园|乾清宫|坤宁宫|点击加载更多|"));
		d.findViewById(R.id.tv_msg).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shown = texts(d);
		assertTrue(shown, shown.contains("|更多|太和殿|御花园|乾清宫|坤宁宫|养心殿|珍宝馆|用户名"));
		assertTrue(shown, shown.endsWith("用户名:李华|2012-05-02 14:20:00|人很多，建议早点去。|"));
	}

	/** 讲解录音：音频键启动播放服务，服务播放讲解的 mp3，按画面发来的广播播放、暂停、快进快退、停止 */
	@Test
	public void audioButtonPlaysTheNarration() throws Exception {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://res.travelapp.example/mp3/1011.mp3"), new MediaInfo(60000, 100));
		DetailScenicActivity d = Scenic.detail(0);
		d.findViewById(R.id.scenic_audio_buttom).performClick();
		Host.run(0);
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		Intent start = shadowOf(d).getNextStartedService();
		assertEquals("1011", start.getStringExtra("eld_id"));
		ServiceController<PlayerEngineService> service = Robolectric.buildService(PlayerEngineService.class, start).create().startCommand(0, 1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// 画面每 200 毫秒问一次播放状态
		Host.run(2500);
		View panel = d.findViewById(R.id.ScenicMediaPlayer_div);
		SeekBar bar = (SeekBar) d.findViewById(R.id.progress_bar);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		assertEquals(9, bar.getProgress());
		d.findViewById(R.id.nextButton).performClick();
		Host.run(500);
		assertEquals(26, bar.getProgress());
		d.findViewById(R.id.backButton).performClick();
		Host.run(300);
		d.findViewById(R.id.backButton).performClick();
		Host.run(500);
		assertEquals(0, bar.getProgress());
		View play = d.findViewById(R.id.playButton);
		assertEquals(R.drawable.btn_sound_b11, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		Host.run(500);
		assertEquals(R.drawable.btn_sound_b01, shadowOf(play.getBackground()).getCreatedFromResId());
		d.findViewById(R.id.backToListButton).performClick();
		Scenic.closeAll();
		Host.run(0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// 录音放不了：说明，收起播放条
		d = Scenic.detail(1);
		d.findViewById(R.id.scenic_audio_buttom).performClick();
		Robolectric.buildService(PlayerEngineService.class, shadowOf(d).getNextStartedService()).create().startCommand(0, 1);
		Host.run(2500);
		assertEquals("网络繁忙或网络异常", Scenic.toast());
		assertEquals(View.GONE, d.findViewById(R.id.ScenicMediaPlayer_div).getVisibility());
	}

	/** 一条讲解：标题、图、正文（库里没有时从服务器取下存起来）、音频键；返回时连详情一起关 */
	@Test
	public void explanationShowsItsTextFetchedOnce() throws Exception {
		DetailScenicActivity d = Scenic.detail(0);
		ListView explains = (ListView) d.findViewById(R.id.listViewAudioList);
		explains.performItemClick(explains.getChildAt(0), 0, 0);
		Intent open = Scenic.next(d);
		AudioScenicActivity a = Scenic.open(open);
		Host.run(0);
		assertEquals("太和殿", ((TextView) a.findViewById(R.id.title_name)).getText());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.scenic_detail)).getLastLoadDataWithBaseURL().data.contains("金銮殿"));
		assertTrue(new ScenicBiz(a).getAudioExplainContent("1012").contains("金銮殿"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.scenic_audio_buttom).getVisibility());
		ImageView image = (ImageView) a.findViewById(R.id.scenic_image);
		assertNull(image.getDrawable());
		image.performClick();
		Host.run(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(image.getDrawable());
		a.findViewById(R.id.backToListButton).performClick();
		assertTrue(a.isFinishing());
		shadowOf(d).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertTrue(d.isFinishing());
	}
}
