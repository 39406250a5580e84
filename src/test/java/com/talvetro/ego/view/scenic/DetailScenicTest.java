/*
 * Robolectric tests of the scenic detail page and the screens it leads to. They cover its fields,
 * narration audio played through PlayerEngineService, explanation pages, spot package and guide
 * map downloads, the six-download limit, login and commenting, and the hotline and card buttons.
 * Each test begins with Scenic.device(), which resets static state. Each ends with
 * Scenic.closeAll(), which tears down every activity opened through Scenic.open, so no polling
 * carries into the next test. Screens are built from the intents earlier screens started, and the
 * on-screen text is compared as one string through Host.texts.
 */
package com.talvetro.ego.view.scenic;

import static com.talvetro.ego.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowProgressDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.DownZipBiz;
import com.talvetro.ego.db.ExplainBiz;
import com.talvetro.ego.db.scenic.ScenicBiz;
import com.talvetro.ego.db.tutorials.TutorialsBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.service.player.PlayerEngineService;
import com.talvetro.ego.view.CardMainActivity;
import com.talvetro.ego.view.MyTabActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.tutorials.TutorialsActivity;
import com.talvetro.ego.view.wdep.DownListActivity;
import com.talvetro.ego.view.wdep.SceneryDownListActivity;

@RunWith(RobolectricTestRunner.class)
public class DetailScenicTest {
	/**
	 * The message of the confirmation dialog raised before a download starts. The tests compare
	 * against it to tell whether the download path was reached.
	 */
	static final String WIFI = "为了节省您的流量,使您的体验更好,强烈建议使用WiFi下载！";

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
		// Row 0 of the city list; device() set the city to Beijing.
		DetailScenicActivity d = Scenic.detail(0);
		String shown = texts(d);
		assertTrue(shown, shown.contains("故宫|故宫|门票价格: 60|010-85007421|北京市东城区景山前街4号|持一卡通门票九折|"));
		WebView web = (WebView) d.findViewById(R.id.scenic_detail);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("紫禁城"));
		// The first click expands the introduction to wrap its content, and the second click
		// collapses it again.
		d.findViewById(R.id.contentMoreButton).performClick();
		assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, web.getLayoutParams().height);
		d.findViewById(R.id.contentMoreButton).performClick();
		// 320 像素宽的屏上收起为 48
		assertEquals(48, web.getLayoutParams().height);

		ImageView image = (ImageView) d.findViewById(R.id.scenic_image);
		// Clicking the image downloads it and saves it as 1011.icon under /sdcard/ego, and the
		// image view then shows it.
		image.performClick();
		Host.run(500);
		assertTrue(new File("/sdcard/ego/1011.icon").exists());
		assertTrue(image.getDrawable() != null);

		// The first page of explanations ends with a load-more entry.
		assertTrue(shown, shown.contains("|更多|太和殿|御花园|乾清宫|坤宁宫|点击加载更多|"));
		d.findViewById(R.id.tv_msg).performClick();
		// Advancing the main looper by 500 ms lets the next page of explanations be appended
		// before the text is read again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		shown = texts(d);
		assertTrue(shown, shown.contains("|更多|太和殿|御花园|乾清宫|坤宁宫|养心殿|珍宝馆|用户名"));
		// The comments follow the explanations and end the screen text.
		assertTrue(shown, shown.endsWith("用户名:李华|2012-05-02 14:20:00|人很多，建议早点去。|"));
		// 没有讲解包的景点也有主讲解：介绍、优惠
		d = Scenic.detail(3);
		assertTrue(texts(d), texts(d).contains("景山公园|门票价格: 2|北京市西城区景山西街44号|持旅游卡门票半价|"));
		assertTrue(shadowOf((WebView) d.findViewById(R.id.scenic_detail)).getLastLoadDataWithBaseURL().data.contains("万春亭"));
	}

	/** 讲解录音：音频键启动播放服务，服务播放讲解的 mp3，按画面发来的广播播放、暂停、快进快退、停止 */
	@Test
	public void audioButtonPlaysTheNarration() throws Exception {
		// Gives ShadowMediaPlayer a 60000 ms media item for the narration URL, so the service's
		// player can prepare and play it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://res.travelapp.example/mp3/1011.mp3"), new MediaInfo(60000, 100));
		DetailScenicActivity d = Scenic.detail(0);
		d.findViewById(R.id.scenic_audio_buttom).performClick();
		Host.run(0);
		// A progress dialog stays up until the player is ready.
		assertTrue(ShadowProgressDialog.getLatestDialog().isShowing());
		Intent start = shadowOf(d).getNextStartedService();
		assertEquals("1011", start.getStringExtra("eld_id"));
		// Robolectric only records started services, so the service is built from the recorded
		// intent, which carries explanation id 1011, and started by hand.
		ServiceController<PlayerEngineService> service = Robolectric.buildService(PlayerEngineService.class, start).create().startCommand(0, 1);
		// Six seconds of main-looper time let the player prepare and begin playing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// 画面每 200 毫秒问一次播放状态
		Host.run(2500);
		View panel = d.findViewById(R.id.ScenicMediaPlayer_div);
		SeekBar bar = (SeekBar) d.findViewById(R.id.progress_bar);
		assertEquals(View.VISIBLE, panel.getVisibility());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		// After the wait the bar reads 9. The next button raises it to 26, and two back presses
		// bring it to 0.
		assertEquals(9, bar.getProgress());
		d.findViewById(R.id.nextButton).performClick();
		Host.run(500);
		assertEquals(26, bar.getProgress());
		d.findViewById(R.id.backButton).performClick();
		Host.run(300);
		d.findViewById(R.id.backButton).performClick();
		Host.run(500);
		assertEquals(0, bar.getProgress());
		// 再点音频键：收起播放条并暂停；播放键接着放
		View play = d.findViewById(R.id.playButton);
		// btn_sound_b11 is the background while playing, and btn_sound_b01 is the background while
		// paused.
		assertEquals(R.drawable.btn_sound_b11, shadowOf(play.getBackground()).getCreatedFromResId());
		d.findViewById(R.id.scenic_audio_buttom).performClick();
		Host.run(500);
		assertEquals(View.GONE, panel.getVisibility());
		assertEquals(R.drawable.btn_sound_b01, shadowOf(play.getBackground()).getCreatedFromResId());
		play.performClick();
		Host.run(500);
		assertEquals(R.drawable.btn_sound_b11, shadowOf(play.getBackground()).getCreatedFromResId());
		// Leaving the detail page and closing every activity ends playback, and the service then
		// stops itself.
		d.findViewById(R.id.backToListButton).performClick();
		Scenic.closeAll();
		Host.run(0);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());

		// 录音放不了：说明，收起播放条
		d = Scenic.detail(1);
		d.findViewById(R.id.scenic_audio_buttom).performClick();
		// No media info is registered for spot 1's narration, so playback fails. The page shows a
		// network error toast and hides the panel.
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
		// Clicking row 0 of the explanation list starts the explanation page.
		explains.performItemClick(explains.getChildAt(0), 0, 0);
		Intent open = Scenic.next(d);
		// The intent is parcelled first, so the page receives copies of its extras.
		AudioScenicActivity a = Scenic.open(open);
		Host.run(0);
		assertEquals("太和殿", ((TextView) a.findViewById(R.id.title_name)).getText());
		assertTrue(shadowOf((WebView) a.findViewById(R.id.scenic_detail)).getLastLoadDataWithBaseURL().data.contains("金銮殿"));
		// The fetched text is stored in the database under explanation id 1012, so later opens can
		// read it without a request.
		assertTrue(new ScenicBiz(a).getAudioExplainContent("1012").contains("金銮殿"));
		assertEquals(View.VISIBLE, a.findViewById(R.id.scenic_audio_buttom).getVisibility());
		ImageView image = (ImageView) a.findViewById(R.id.scenic_image);
		// The image is not loaded until it is clicked.
		assertNull(image.getDrawable());
		image.performClick();
		Host.run(500);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		assertNotNull(image.getDrawable());
		a.findViewById(R.id.backToListButton).performClick();
		assertTrue(a.isFinishing());
		// The explanation page's result is fed back to the detail page, which then finishes as
		// well.
		shadowOf(d).receiveResult(open, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		assertTrue(d.isFinishing());
	}

	/** 下载景点讲解包：下好后出现在 我的下载，再开详情时读进数据库；已下载的不再下 */
	@Test
	public void spotPackageDownloadsAndIsReadOnNextOpen() throws Exception {
		// A single city page is kept, so that the same spot can be reopened from it later.
		CurrentlyCityActivity city = Scenic.city();
		DetailScenicActivity d = Scenic.detail(city, 0);
		View down = d.findViewById(R.id.down_mp3_buttom);
		assertEquals(View.VISIBLE, down.getVisibility());
		down.performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(WIFI, shadowOf(ask).getMessage());
		// Confirming the WiFi warning starts the download, and the button stays unclickable while
		// it runs.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertTrue(ShadowToast.showedToast("已添加到我的收藏->我的下载！"));
		assertFalse(down.isClickable());
		Host.run(1500);
		assertEquals("故宫 下载完成", Scenic.toast());
		// The package is unpacked into a folder named after the spot.
		assertTrue(new File("/sdcard/ego/zip/gugong/gugong.xml").exists());

		// Goes from the my tab to the download tab to the scenic tab, building each page from its
		// tab spec's intent.
		MyTabActivity mine = Scenic.open(new Intent(d, MyTabActivity.class));
		DownListActivity downs = Scenic.open(Scenic.tab(mine, MyTabActivity.TAB_DOWN));
		SceneryDownListActivity spots = Scenic.open(Scenic.tab(downs, DownListActivity.TAB_HOME));
		assertEquals("故宫", ((TextView) spots.findViewById(R.id.downs_name)).getText());

		d.findViewById(R.id.backToListButton).performClick();
		d = Scenic.detail(city, 0);
		// On reopening, the package is read: the record's flag is 3, the mp3 path points at the
		// unpacked file, and explanation 1017 has text from the package.
		assertEquals("3", new DownZipBiz(d).queryFlag("101")[0]);
		assertEquals("/sdcard/ego/zip/gugong/1011.mp3", new ExplainBiz(d).getExplainByExplainId("1011").getMp3Url());
		assertTrue(new ScenicBiz(d).getAudioExplainContent("1017").contains("珍宝"));
		assertTrue(texts(d), texts(d).contains("|太和殿|御花园|乾清宫|坤宁宫|养心殿|珍宝馆|"));
		// A spot that is already downloaded is not downloaded again; a toast says so instead.
		d.findViewById(R.id.down_mp3_buttom).performClick();
		assertEquals("此景点已经下载", Scenic.toast());
		// 下载包里的 xml 没了：解析不成，讲解照常取来显示
		new DownZipBiz(d).updateFlag("101", "2");
		assertTrue(new File("/sdcard/ego/zip/gugong/gugong.xml").delete());
		d.findViewById(R.id.backToListButton).performClick();
		d = Scenic.detail(city, 0);
		// Even without the package xml, the explanations are still listed.
		assertTrue(texts(d), texts(d).contains("|太和殿|御花园|乾清宫|"));
	}

	/** 同时下载以六个为限：景点、轨迹、攻略未下完的记录一起算 */
	@Test
	public void downloadsAreLimitedToSix() throws Exception {
		// Three scenic records, two track records and one strategy, all undone, add up to six
		// unfinished downloads.
		DownListBiz records = new DownListBiz(RuntimeEnvironment.getApplication());
		for (String name : new String[] { "天坛", "颐和园", "灵隐寺" })
			records.insert(name, DownListBiz.scenic_Type, DownListBiz.undone, "http://res.travelapp.example/zip/x.zip");
		for (String name : new String[] { "西湖一日", "长城" })
			records.insert(name, DownListBiz.track_type, DownListBiz.undone, "http://mobile.travelguide.example/tracks/1.ego");
		new StrategyListBiz(RuntimeEnvironment.getApplication()).addStrategy("1", "北京", "http://mobile.guide-service.example/guide/beijin.zip",
				DownListBiz.undone);
		DetailScenicActivity d = Scenic.detail(0);
		d.findViewById(R.id.down_mp3_buttom).performClick();
		assertEquals("为了保证下载速度更快、更流畅，此软件只支持六个同时下载！", Scenic.toast());
		// At six, the limit toast is shown and no WiFi dialog is raised.
		assertNotEquals(WIFI, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// Removing one undone track record brings the count to five, so the download dialog is
		// offered again.
		records.delete(DownListBiz.track_type, DownListBiz.undone, "长城");
		d.findViewById(R.id.down_mp3_buttom).performClick();
		assertEquals(WIFI, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** 导览图：下载并读入景点的导览图包，打开导览图；没有导览图的景点不显示这个键 */
	@Test
	public void guideMapDownloadsAndOpens() throws Exception {
		CurrentlyCityActivity city = Scenic.city();
		DetailScenicActivity d = Scenic.detail(city, 0);
		View map = d.findViewById(R.id.dlu);
		assertEquals(View.VISIBLE, map.getVisibility());
		map.performClick();
		// A loading dialog shows while the map package downloads.
		assertEquals("数据加载中...请稍后", shadowOf((AlertDialog) ShadowProgressDialog.getLatestDialog()).getMessage());
		Host.run(1500);
		Intent viewer = Scenic.next(d);
		assertEquals(TutorialsActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("101", viewer.getStringExtra("scenic_id"));
		assertTrue(new File("/sdcard/ego/zip/101/map.xml").exists());
		// Spot 101's map package yields two sections in the database, and the viewer is started
		// with that scenic id.
		assertEquals(2, new TutorialsBiz(d).getSectionsByScenery_id("101").size());
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());
		// 上次读图中断、状态停在“1”：再点不留下转不停的等待框
		new TutorialsBiz(d).updateTutFinish("101", "1");
		map.performClick();
		assertFalse(ShadowProgressDialog.getLatestDialog().isShowing());

		d.findViewById(R.id.backToListButton).performClick();
		d = Scenic.detail(city, 1);
		// Spot 1 has no guide map, so its button is invisible.
		assertEquals(View.INVISIBLE, d.findViewById(R.id.dlu).getVisibility());
	}

	/** 点评：没登录先登录（密码错时再登录），点评框不能为空，发表后列在景点的点评里 */
	@Test
	public void commentIsPostedAfterLogin() throws Exception {
		CurrentlyCityActivity city = Scenic.city();
		DetailScenicActivity d = Scenic.detail(city, 0);
		// With no one logged in, the comment button raises the login dialog. After a wrong
		// password, the next login() call reads the dialog that is then latest.
		d.findViewById(R.id.login_comment_buttom).performClick();
		login("13800138000", "abc");
		assertEquals("用户名或密码错误", Scenic.toast());
		login("13800138000", "abc123");
		assertEquals("登录成功", Scenic.toast());
		// After login the comment dialog appears; an empty comment is refused.
		comment("");
		assertEquals("点评内容不能为空", Scenic.toast());
		// The comment button is pressed again to get a fresh comment dialog.
		d.findViewById(R.id.login_comment_buttom).performClick();
		comment("红墙金瓦，值得一看。");
		assertEquals("点评发表成功", Scenic.toast());

		d.findViewById(R.id.backToListButton).performClick();
		d = Scenic.detail(city, 0);
		// On the reopened page, the new comment comes last, under the logged-in user.
		assertTrue(texts(d), texts(d).contains("人很多，建议早点去。|用户名:小明|") && texts(d).endsWith("|红墙金瓦，值得一看。|"));
	}

	/**
	 * Fills the latest alert dialog, which must be titled 登录, presses its positive button, and
	 * waits for the reply.
	 */
	private static void login(String user, String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("登录", shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.etUserName)).setText(user);
		((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(800);
	}

	/**
	 * Fills the latest alert dialog, which must be titled 发表点评, presses its positive button, and
	 * waits for the result toast.
	 */
	private static void comment(String text) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发表点评", shadowOf(dialog).getTitle());
		((EditText) dialog.findViewById(R.id.etCommentContent)).setText(text);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(800);
	}

	/** 客服电话；一卡通标志打开旅游卡页 */
	@Test
	public void hotlineAndTravelCardBadge() throws Exception {
		DetailScenicActivity d = Scenic.detail(1);
		d.findViewById(R.id.phoneButton).performClick();
		Intent call = Scenic.next(d);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The call intent uses ACTION_CALL with the hotline number.
		assertEquals("tel://4000000000", call.getDataString());
		// Spot 1 shows the travel card badge, and clicking it opens CardMainActivity.
		View badge = d.findViewById(R.id.scenic_audio_buttom1);
		assertEquals(View.VISIBLE, badge.getVisibility());
		badge.performClick();
		assertEquals(CardMainActivity.class.getName(), Scenic.next(d).getComponent().getClassName());
	}
}

