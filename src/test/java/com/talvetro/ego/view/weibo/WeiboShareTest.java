/*
 * Robolectric tests of sharing to Sina Weibo from a guide page, a track map screenshot and a track
 * photo, plus the send screen's own rules, all against StubServer. Each flow reaches a sign-in
 * screen whose WebView loads the authorize URL; signIn performs the user's login with a plain HTTP
 * request and returns the redirect target, and callback hands that URL to the WebView's client as
 * if it had started loading it. The sign-in screen then opens ShareActivity, and send clicks its
 * button and waits for a toast, after which lastPost reads what the server stored. The Weibo token
 * lives in a singleton, so setUp clears it before each test.
 */
package com.talvetro.ego.view.weibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorvolin.weibo.net.AccessToken;
import com.dorvolin.weibo.net.Weibo;
import com.talvetro.ego.Host;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.ShareActivity;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.track.Send_WeiboActivity;
import com.talvetro.ego.view.track.TrackBigPhotoActivity;
import com.talvetro.ego.view.track.TrackMapActivity;
import com.talvetro.ego.view.track.TrackPhotoWeibologinActivity;
import com.talvetro.ego.view.track.TrackPhotosActivity;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.view.guide.Async;
import com.talvetro.ego.view.guide.GuideWeibologinActivity;
import com.talvetro.ego.view.guide.TravelbookActivityThree;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.MyScrollLayout;
import com.talvetro.ego.util.guide.UnZip;
import com.talvetro.ego.util.guide.Utils;

/** 分享到新浪微博：攻略页、轨迹截图、轨迹照片，发微博的界面 */
@RunWith(RobolectricTestRunner.class)
public class WeiboShareTest {
	/**
	 * Plain activity used as the Context for databases and intents; created lazily by app().
	 */
	private Activity app;

	@Before
	public void setUp() {
		Host.device();
		// Clears the singleton's access token so a token from an earlier test is not reused.
		Weibo.getInstance().setAccessToken(null);
	}

	/** 用户在授权页登录：服务器转向回调地址（带 oauth_verifier） */
	static String signIn(String authorizeUrl, String password) throws Exception {
		// Appends with "&", so authorizeUrl must already carry a query, as every authorize URL
		// here does (it starts "?oauth_token=").
		HttpURLConnection c = (HttpURLConnection) new URL(authorizeUrl + "&userId=traveler&passwd=" + password).openConnection();
		// Redirects are not followed so the Location header stays readable; getResponseCode sends
		// the request.
		c.setInstanceFollowRedirects(false);
		c.getResponseCode();
		// Null when the server does not redirect, which is how a wrong password shows up.
		return c.getHeaderField("Location");
	}

	/** 授权页转向回调地址：WebView 开始加载它 */
	static void callback(WebView web, String url) {
		// Calls the shadow's registered WebViewClient directly; the callback URL is never really
		// loaded.
		shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
		Host.run(0);
	}

	static <T extends Activity> T next(Activity from, Class<T> type) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), i.getComponent().getClassName());
		// Unlike MineTest.next, this builds with setup and does no extra looper idling.
		return Robolectric.buildActivity(type, i).setup().get();
	}

	static Map<String, String> lastPost() {
		List<Map<String, String>> posts = StubServer.table("weibo_post");
		// Null for an empty table, so a test can assert nothing was posted.
		return posts.isEmpty() ? null : posts.get(posts.size() - 1);
	}

	/** 攻略阅读页的分享按钮 → 新浪微博 → 授权 → 发送页带本页文字和图片 → 发出 */
	@Test
	public void sharesAGuidePage() throws Exception {
		// 书架下载、打开北京攻略（下载任务和打开时的解压导入）
		GuideDates.url.put(0, "http://mobile.guide-service.example/guide/beijin.zip");
		// Downloads the guide registered under key 0; the run then gives the download time before
		// the zip is unpacked and its data imported as opening a guide does.
		new Async(RuntimeEnvironment.getApplication(), 1, null, null).execute("0");
		Host.run(1500);
		UnZip.Unzip("/sdcard/ego/guide/beijin.zip", "/sdcard/ego/guide/beijin/");
		GuideDates.zipfile1.put(0, "beijin.zip");
		Utils.readDatas(RuntimeEnvironment.getApplication(), "北京", "beijin");
		Intent open = new Intent(RuntimeEnvironment.getApplication(), TravelbookActivityThree.class);
		open.putExtra("title", "北京").putExtra("position", 0).putExtra("pageid", 0);
		// Opens the reader at the first page of the guide at position 0.
		TravelbookActivityThree reader = Robolectric.buildActivity(TravelbookActivityThree.class, open).setup().get();

		// 翻到第 2 页（解读）再分享
		((MyScrollLayout) reader.findViewById(R.id.ScrollLayout)).snapToScreen(1, 0);
		reader.findViewById(R.id.guide_share2).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.guide_travebooksharemenulist);
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		// Choosing the first menu item starts the guide's sign-in screen.
		GuideWeibologinActivity login = next(reader, GuideWeibologinActivity.class);
		WebView web = (WebView) login.findViewById(R.id.authorizationView);
		String page = shadowOf(web).getLastLoadedUrl();
		// The WebView loaded the authorize URL with a request token already obtained.
		assertTrue(page.startsWith(Weibo.URL_AUTHORIZE + "?oauth_token="));

		// The right password redirects to the callback, which closes the sign-in screen and opens
		// ShareActivity.
		callback(web, signIn(page, "weibo123"));
		assertTrue(login.isFinishing());
		ShareActivity share = next(login, ShareActivity.class);
		assertEquals("千年古都，长城、故宫、天坛。\n        吃住行玩一册在手。", ((EditText) share.findViewById(R.id.etEdit)).getText().toString());
		// The page's picture is attached to the share screen.
		assertNotNull(((BitmapDrawable) ((ImageView) share.findViewById(R.id.ivImage)).getDrawable()).getBitmap());

		send(share);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());
		Map<String, String> post = lastPost();
		assertEquals("1001", post.get("user_id"));
		assertEquals("千年古都，长城、故宫、天坛。\n        吃住行玩一册在手。", post.get("text"));
		// The message argument prints the stored file name when the prefix check fails.
		assertTrue(post.get("pic"), post.get("pic").startsWith("cover.png"));
	}

	/** 轨迹地图的分享菜单 → 新浪微博 → 授权 → 截图模式的地图 → 截图 → 发送页 → 发出 */
	@Test
	public void sharesATrackMapScreenshot() throws Exception {
		// Both map flags on, so the map screen uses its map path.
		StartEgo.mISGoogleMapAvailable = true;
		StartEgo.mISGoogleGPSAvailable = true;
		long id = track();
		Intent i = new Intent(app(), TrackMapActivity.class).putExtra("mode", 2).putExtra("id", id).putExtra("name", "颐和园");
		TrackMapActivity map = Robolectric.buildActivity(TrackMapActivity.class, i).setup().get();
		map.findViewById(R.id.see_track_sharemenu).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		// Item 2 of the map's share menu; here the authorize page is shown in a dialog, not a
		// separate activity.
		menu.performItemClick(menu.getChildAt(2), 2, 2);
		WebView web = (WebView) ShadowDialog.getLatestDialog().findViewById(R.id.authorizationView);
		callback(web, signIn(shadowOf(web).getLastLoadedUrl(), "weibo123"));

		Send_WeiboActivity send = next(map, Send_WeiboActivity.class);
		// Send_WeiboActivity starts the map for a result in mode 4 (screenshot mode).
		ShadowActivity.IntentForResult shot = shadowOf(send).getNextStartedActivityForResult();
		assertEquals(4, shot.intent.getIntExtra("mode", 0));
		// The test stands in for the system: it builds that map screen, takes the shot, then
		// delivers its result code and intent back to the sender.
		TrackMapActivity cut = Robolectric.buildActivity(TrackMapActivity.class, shot.intent).setup().get();
		cut.findViewById(R.id.cutpicture_track).performClick();
		assertTrue(cut.isFinishing());
		shadowOf(send).receiveResult(shot.intent, shadowOf(cut).getResultCode(), shadowOf(cut).getResultIntent());
		// Once the screenshot arrives, the sender finishes and starts ShareActivity.
		assertTrue(send.isFinishing());
		ShareActivity share = next(send, ShareActivity.class);
		send(share);
		assertEquals("发送成功", ShadowToast.getTextOfLatestToast());
		// The screenshot is stored as "map" + track id + ".png", for example map1.png for id 1.
		assertTrue(lastPost().get("pic"), lastPost().get("pic").startsWith("map" + id + ".png"));
	}

	/** 照片大图的分享 → 授权 → 发送页带照片和描述 → 发出；密码错时授权页不转回应用 */
	@Test
	public void sharesATrackPhoto() throws Exception {
		long id = track();
		// Copies a fixture image into the photo folder; the picture record below points to it.
		copy("stubs/server/data/files/img/page.png", "/sdcard/ego/My_Trip/My_Photos/p1.png");
		PictureDbAdapter pics = new PictureDbAdapter(app()).open();
		// The photo's description is what becomes the share text.
		pics.createPicture((int) id, "/sdcard/ego/My_Trip/My_Photos/p1.png", 116.27, 39.99, 50, "颐和园", "佛香阁");
		pics.close();
		TrackPhotosActivity photos = Robolectric.buildActivity(TrackPhotosActivity.class,
				new Intent(app(), TrackPhotosActivity.class).putExtra("id", id).putExtra("name", "颐和园")).setup().get();
		photos.findViewById(R.id.imageswitcher).performClick();
		TrackBigPhotoActivity big = next(photos, TrackBigPhotoActivity.class);
		big.findViewById(R.id.trackphoto_share).performClick();
		TrackPhotoWeibologinActivity login = next(big, TrackPhotoWeibologinActivity.class);
		WebView web = (WebView) login.findViewById(R.id.authorizationView);
		String page = shadowOf(web).getLastLoadedUrl();
		// A wrong password gets no redirect, so the WebView never reaches the callback.
		assertNull(signIn(page, "wrong"));

		callback(web, signIn(page, "weibo123"));
		assertTrue(login.isFinishing());
		ShareActivity share = next(login, ShareActivity.class);
		assertEquals("佛香阁", ((EditText) share.findViewById(R.id.etEdit)).getText().toString());
		send(share);
		assertEquals("佛香阁", lastPost().get("text"));
		assertTrue(lastPost().get("pic"), lastPost().get("pic").startsWith("p1.png"));
	}

	/**
	 * Creates a named track with two located points and writes its point file named by the track
	 * id, for example 1.xml for id 1.
	 */
	private long track() throws Exception {
		TrackDbAdapter tracks = new TrackDbAdapter(app()).open();
		long id = tracks.createTrack("颐和园", "", 1, "");
		tracks.close();
		LocateDbAdapter locates = new LocateDbAdapter(app()).open();
		locates.createLocate((int) id, 116.27, 39.99, 50, null, "东宫门");
		locates.createLocate((int) id, 116.26, 40.00, 50, null, "佛香阁");
		locates.close();
		// 记录轨迹时写下的轨迹点：经度,纬度,海拔
		new java.io.File("/sdcard/ego/My_Trip/Trip_Track").mkdirs();
		java.io.FileWriter w = new java.io.FileWriter("/sdcard/ego/My_Trip/Trip_Track/" + id + ".xml");
		// One "longitude,latitude,altitude" line per point, each ending with CRLF.
		w.write("116.27,39.99,50.0\r\n116.26,40.0,50.0\r\n");
		w.close();
		return id;
	}

	/** 攻略页文字超过 130 字截成 130 字加"..."；没有图片时不分享；返回键关掉授权页 */
	@Test
	public void guideTextIsCutAndAPageWithoutPictureIsNotShared() throws Exception {
		// A request token obtained directly, without going through the guide reader.
		String token = Weibo.getInstance().getRequestToken(app(), Weibo.APP_KEY, Weibo.APP_SECRET, "http://www.app-site.example").getToken();
		StringBuilder desc = new StringBuilder();
		// Each sentence is 13 characters, so 20 give 260, well over the 130 kept.
		for (int i = 0; i < 20; i++)
			desc.append("故宫位于北京中轴线的中心。");
		Intent i = new Intent(app(), GuideWeibologinActivity.class).putExtra("url", Weibo.URL_AUTHORIZE + "?oauth_token=" + token)
				.putExtra("desc", desc.toString()).putExtra("path", "/sdcard/ego/none.png");
		GuideWeibologinActivity login = Robolectric.buildActivity(GuideWeibologinActivity.class, i).setup().get();
		callback((WebView) login.findViewById(R.id.authorizationView), signIn(i.getStringExtra("url"), "weibo123"));
		// With no picture at that path, the callback shows the network-error toast, starts nothing
		// and finishes the sign-in screen.
		assertEquals("网络异常！", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertTrue(login.isFinishing());

		// A new request token for the second sign-in.
		token = Weibo.getInstance().getRequestToken(app(), Weibo.APP_KEY, Weibo.APP_SECRET, "http://www.app-site.example").getToken();
		// Wipes /sdcard/ego, then places an image under guide/shareguide named by Utils.id and
		// clears the path extra; this time the share screen opens.
		Host.delete(new java.io.File("/sdcard/ego"));
		new java.io.File("/sdcard/ego/guide/shareguide").mkdirs();
		copy("stubs/server/data/files/img/page.png", "/sdcard/ego/guide/shareguide/" + Utils.id + ".png");
		i.putExtra("url", Weibo.URL_AUTHORIZE + "?oauth_token=" + token).putExtra("path", (String) null);
		login = Robolectric.buildActivity(GuideWeibologinActivity.class, i).setup().get();
		callback((WebView) login.findViewById(R.id.authorizationView), signIn(i.getStringExtra("url"), "weibo123"));
		ShareActivity share = next(login, ShareActivity.class);
		String text = ((EditText) share.findViewById(R.id.etEdit)).getText().toString();
		// Worked example: 130 characters plus "..." make 133, so the counter below shows 140 − 133
		// = 7.
		assertEquals(desc.substring(0, 130) + "...", text);
		assertEquals("7", ((TextView) share.findViewById(R.id.tv_text_limit)).getText().toString());

		// A third sign-in screen, closed with the back key instead of signing in.
		login = Robolectric.buildActivity(GuideWeibologinActivity.class, i).setup().get();
		login.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(login.isFinishing());
	}

	/** 发送页：剩余字数，删掉图片只发文字；超过 140 字不能发 */
	@Test
	public void sendPageCountsAndSendsTextOnly() throws Exception {
		// Full OAuth sign-in, so the share screen gets a real access token.
		AccessToken at = login();
		copy("stubs/server/data/files/img/page.png", "/sdcard/ego/p.png");
		ShareActivity share = share(at, "你好", "/sdcard/ego/p.png");
		TextView count = (TextView) share.findViewById(R.id.tv_text_limit);
		EditText edit = (EditText) share.findViewById(R.id.etEdit);
		// The counter is 140 minus the text length: "你好" has 2, giving 138.
		assertEquals("138", count.getText().toString());
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < 141; i++)
			s.append('字');
		edit.setText(s);
		// 141 characters give −1, and sending is disabled while the count is negative.
		assertEquals("-1", count.getText().toString());
		assertFalse(share.findViewById(R.id.btnSend).isEnabled());
		// The counter area asks to clear the text; confirming empties it back to 140.
		share.findViewById(R.id.ll_text_limit_unit).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertEquals("140", count.getText().toString());
		edit.setText("长城好汉");
		// Four characters give 136.
		assertEquals("136", count.getText().toString());

		// Confirming removal hides the picture frame, so only text is sent and the stored post has
		// no pic.
		share.findViewById(R.id.ivDelPic).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Host.run(0);
		assertEquals(View.GONE, share.findViewById(R.id.flPic).getVisibility());
		send(share);
		assertTrue(share.isFinishing());
		assertEquals("长城好汉", lastPost().get("text"));
		assertNull(lastPost().get("pic"));
	}

	/** 服务器的错误显示出来，发送页留着：无效的 token、空的内容 */
	@Test
	public void sendPageShowsServerErrors() throws Exception {
		// A token the server does not accept: its error is shown in the toast and the screen stays
		// open.
		ShareActivity share = share(new AccessToken("bad", "bad"), "你好", null);
		send(share);
		assertEquals("发送失败：token invalid", ShadowToast.getTextOfLatestToast());
		assertFalse(share.isFinishing());

		share = share(login(), "", null);
		send(share);
		// Empty content is refused by the server; neither attempt stored a post.
		assertEquals("发送失败：content is empty or too long", ShadowToast.getTextOfLatestToast());
		assertNull(lastPost());
	}

	/** 点发送：发送在自己的线程上，点完界面还在；等结果的提示 */
	private static void send(ShareActivity share) {
		// The toast count before the click; a change means the result arrived.
		int toasts = ShadowToast.shownToastCount();
		share.findViewById(R.id.btnSend).performClick();
		// The send runs on its own thread, so the screen is still open right after the click.
		assertFalse(share.isFinishing());
		// Polls up to 50 × 100 ms = 5 s for a new toast and does not fail on timeout; the caller's
		// asserts catch that case.
		for (int n = 0; n < 50 && ShadowToast.shownToastCount() == toasts; n++)
			Host.run(100);
	}

	private Activity app() {
		// Created on first use and reused for the rest of the test.
		if (app == null)
			app = Robolectric.setupActivity(Activity.class);
		return app;
	}

	/** 用 Weibo 的三步取得 access token */
	private AccessToken login() throws Exception {
		Weibo w = Weibo.getInstance();
		// Step one: a request token from the app key and secret.
		String t = w.getRequestToken(app(), Weibo.APP_KEY, Weibo.APP_SECRET, "http://www.app-site.example").getToken();
		// Step two: sign in and read oauth_verifier from the callback's query.
		String cb = signIn(Weibo.URL_AUTHORIZE + "?oauth_token=" + t, "weibo123");
		w.addOauthverifier(android.net.Uri.parse(cb).getQueryParameter("oauth_verifier"));
		// Step three: exchange the request token and verifier for an access token.
		return w.generateAccessToken(app(), null);
	}

	private ShareActivity share(AccessToken at, String text, String pic) {
		// Passes the token, secret, text and picture path under the keys ShareActivity reads; a
		// null pic means no picture.
		Intent i = new Intent(app(), ShareActivity.class).putExtra("com.weibo.android.accesstoken", at.getToken())
				.putExtra("com.weibo.android.token.secret", at.getSecret()).putExtra("com.weibo.android.content", text)
				.putExtra("com.weibo.android.pic.uri", pic);
		return Robolectric.buildActivity(ShareActivity.class, i).setup().get();
	}

	static void copy(String from, String to) throws Exception {
		// Creates the parent folders first; REPLACE_EXISTING lets a test copy over a file a
		// previous test left.
		new java.io.File(to).getParentFile().mkdirs();
		java.nio.file.Files.copy(new java.io.File(from).toPath(), new java.io.File(to).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
	}
}
