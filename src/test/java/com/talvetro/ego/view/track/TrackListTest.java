/*
 * Runs every test twice, once for the Google variant and once for Baidu. The constructor turns the
 * variant name into the google flag and chooses the list and map activity classes that the tests
 * expect to be started. Tests seed tracks with saved, which TrackDataTest also uses along with
 * tap, and reach screens through menuItem (list, first row, a row menu item) and share (menuItem 0
 * opens the map, then a share menu item). Rows are read back with row from the list field, which
 * menuItem sets. setUp sets StartEgo.mISGoogleGPSAvailable from the variant, clears TrackUtil's
 * static state and the GlobalStatic login fields, so uploads begin logged out.
 */
package com.talvetro.ego.view.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipFile;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.NetTrackDbAdapter;
import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.LoginActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

/** 旅游轨迹的存档列表：浏览、编辑、删除、导出KMZ、上传到社区、从社区导入。谷歌与百度两种列表 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackListTest {

	/**
	 * The name pattern puts the variant, google or baidu, into each test's name.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> variants() {
		return Arrays.asList(new Object[][] { { "google" }, { "baidu" } });
	}

	private final boolean google;
	private final Class<? extends Activity> mapClass;
	private final Class<? extends ListActivity> listClass;
	private Application app;
	/**
	 * The list screen of the current test, set by menuItem or by the test itself and read by row.
	 */
	private ListActivity list;

	public TrackListTest(String variant) {
		google = variant.equals("google");
		mapClass = google ? TrackMapActivity.class : BaiDuTrackMapActivity.class;
		listClass = google ? TrackListActivity.class : BaiDuTrackListActivity.class;
	}

	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		StartEgo.mISGoogleMapAvailable = true;
		StartEgo.mISGoogleGPSAvailable = google;
		BMapApiDemoApp.isBaiDuApi = true;
		TrackUtil.isTrack = false;
		TrackUtil.imageviewList.clear();
		TrackUtil.tracklistactivity.clear();
		TrackUtil.value.clear();
		TrackUtil.map.clear();
		TrackUtil.listTask.clear();
		GlobalStatic.menu_orderUsername = null;
		GlobalStatic.menu_orderUserId = null;
	}

	/** 浏览：主菜单"存档"打开列表，每行有封面、名称、描述、时间、距离和照片数 */
	@Test
	public void browseSavedTracks() throws Exception {
		saved(app, "西湖", 1);
		// A second track with no photos, to check the photo count 0.
		new TrackDbAdapter(app).open().createTrack("空轨迹", "无照片", 0, null);
		MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
		menu.findViewById(R.id.archive).performClick();
		Intent in = shadowOf(app).getNextStartedActivity();
		// The archive button starts the list class of the current variant.
		assertEquals(listClass.getName(), in.getComponent().getClassName());
		list = Robolectric.buildActivity(listClass, in).setup().get();
		assertEquals(2, list.getListView().getCount());
		// 环湖 is the description saved always uses; 0.111Km and the photo count 1 come from its
		// updateTrack2 call.
		assertEquals(Arrays.asList("西湖", "环湖", "0.111Km", "1"), row(0, R.id.name, R.id.desc, R.id.distance, R.id.media));
		assertEquals(Arrays.asList("空轨迹", "无照片", "0"), row(1, R.id.name, R.id.desc, R.id.media));
		assertTrue(row(0, R.id.created).get(0).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	/** 编辑名称和描述：列表随即显示新的 */
	@Test
	public void editTrackDetails() throws Exception {
		long id = saved(app, "西湖", 1);
		// Row menu item 1 opens the edit popup, filled with the current name.
		menuItem(1);
		View form = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("西湖", ((EditText) form.findViewById(R.id.revise_name)).getText().toString());
		((EditText) form.findViewById(R.id.revise_name)).setText("西湖夜游");
		((EditText) form.findViewById(R.id.revise_desc)).setText("灯光");
		form.findViewById(R.id.revise_submit).performClick();
		assertEquals("修改成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("西湖夜游", new TrackDbAdapter(app).open().getTrack(id).getString(1));
		// The list shows the new name and description without being reopened.
		assertEquals(Arrays.asList("西湖夜游", "灯光"), row(0, R.id.name, R.id.desc));
	}

	/** 删除：各表里的行、导入的文件夹、轨迹文件和下载记录都删掉 */
	@Test
	public void deleteTrack() throws Exception {
		File folder = new File(TrackUtil.filepath + "/My_Trip/Import_Track/1");
		folder.mkdirs();
		new File(folder, "1.xml").createNewFile();
		TrackDbAdapter tracks = new TrackDbAdapter(app).open();
		long id = saved(app, "西湖", 1);
		// Links the track to the import folder, so deleting the track must also remove that
		// folder.
		new NetTrackDbAdapter(app).open().createNetTrack("" + id, "西湖", folder.getPath());
		new LocateDbAdapter(app).open().createLocate((int) id, 113.9, 22.5, 35, "a", null);
		new DownListBiz(app).insert("西湖", DownListBiz.track_type, DownListBiz.done, "http://x/1.ego");
		// Row menu item 3 deletes the track.
		menuItem(3);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getListView().getAdapter().getCount());
		assertEquals(0, tracks.getTrack(id).getCount());
		assertEquals(0, new NetTrackDbAdapter(app).open().getNetTrack(id).getCount());
		assertEquals(0, new LocateDbAdapter(app).open().getTrackAllLocates((int) id).getCount());
		assertEquals(0, new PictureDbAdapter(app).open().getPictures((int) id).getCount());
		assertFalse(folder.exists());
		assertFalse(new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + id + ".xml").exists());
		assertFalse(new DownListBiz(app).existDownRecord("西湖", DownListBiz.track_type, DownListBiz.done));
	}

	/** 导出KMZ发邮件：包里有画线的KML、照片和网页素材；发送界面附上它 */
	@Test
	public void exportKmzByEmail() throws Exception {
		long id = saved(app, "西湖", 1);
		// 一张照片的文件已删除，其余照片照常导出
		saved(app, "东湖", 2);
		PictureDbAdapter pictures = new PictureDbAdapter(app).open();
		pictures.createPicture((int) id, TrackUtil.filepath + "/My_Trip/My_Photos/9.jpg", 113.9, 22.5, 35, null, "");
		pictures.createPicture((int) id, TrackUtil.filepath + "/My_Trip/My_Photos/2.jpg", 113.9, 22.5, 35, null, "");
		// 上次留下的暂存文件夹：提示已存在，等待框关闭，文件夹删掉，再导出照常
		File left = new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/" + id);
		left.mkdirs();
		share(0);
		Host.run(500);
		assertEquals("文件已经存在！", ShadowToast.getTextOfLatestToast());
		// The waiting dialog is closed and the folder removed, so the next export goes through.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(left.exists());
		share(0);
		Host.run(1500);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(SendEmailActivity.class.getName(), send.getComponent().getClassName());
		File kmz = new File(send.getStringExtra("Email"));
		assertEquals(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/西湖.kmz", kmz.getPath());
		ZipFile z = new ZipFile(kmz);
		for (String e : new String[] { "1.jpg", "2.jpg", "logo.png", "takepicture.png", "ScrollPic.js", "images/bg.png", "images/right.png" })
			assertTrue(e, z.getEntry(e) != null);
		String kml = new String(z.getInputStream(z.getEntry(id + ".kml")).readAllBytes(), "UTF-8");
		z.close();
		assertTrue(kml.contains("<LineString>"));
		// Google writes the stored point as is; the Baidu variant writes coordinates that differ
		// from the stored values.
		assertTrue(kml.contains(google ? "113.9,22.501,35.0" : "113.888492,22.498217,35.0"));
		assertFalse(new File(TrackUtil.filepath + "/My_Trip/Tacks_KMZ/" + id).exists());
		Activity sender = Robolectric.buildActivity(SendEmailActivity.class, send).setup().get();
		Intent chooser = shadowOf(sender).getNextStartedActivityForResult().intent;
		// The send screen starts a chooser whose wrapped intent carries the KMZ's file Uri as
		// EXTRA_STREAM.
		assertEquals(Uri.fromFile(kmz), ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
	}

	/** 上传到社区：未登录先登录，登录后回到地图，打包上传，服务器的社区列表里就有它 */
	@Test
	public void uploadTrackToCommunity() throws Exception {
		saved(app, "西湖夜游", 1);
		// Share item 3 uploads; with no logged-in user it starts the login screen for a result.
		Activity map = share(3);
		ShadowActivity.IntentForResult login = shadowOf(map).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(11, login.requestCode);
		Activity screen = Robolectric.buildActivity(LoginActivity.class, login.intent).setup().get();
		((EditText) screen.findViewById(R.id.etUserName)).setText("lihua@example.org");
		((EditText) screen.findViewById(R.id.etPassword)).setText("lihua88");
		screen.findViewById(R.id.menu_login).performClick();
		Host.run(1000);
		// The login answer is handed to the map screen, which then packs and uploads the track.
		shadowOf(map).receiveResult(login.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		Host.run(2000);
		assertEquals("西湖夜游上传成功！", ShadowToast.getTextOfLatestToast());
		android.app.Notification note = shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(R.layout.track_notification);
		assertEquals(100, TrackUtil.progress);
		// Progress ends at 100 and the notification is no longer ongoing.
		assertEquals(0, note.flags & android.app.Notification.FLAG_ONGOING_EVENT);
		Map<String, String> trip = StubServer.find("trip", "trip_name", "西湖夜游");
		// The trip on the stub server is stored under the id of the user who logged in.
		assertEquals("2", trip.get("user_id"));
		assertFalse(new File(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/1").exists());
		Activity community = Robolectric.buildActivity(ImportNetTrack.class).setup().get();
		// The community list then holds the server's existing trip and the uploaded one.
		assertEquals(2, ((ListView) community.findViewById(R.id.track_egolist)).getCount());
	}

	/** 从社区导入：列表来自服务器，选中的下载、解压、存为轨迹，列表随即刷新 */
	@Test
	public void importFromCommunity() throws Exception {
		list = Robolectric.buildActivity(listClass).setup().get();
		list.findViewById(R.id.track_importmenu).performClick();
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		// Item 0 of the import choice opens the community list.
		shadowOf(choose).clickOnItem(0);
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(ImportNetTrack.class.getName(), in.getComponent().getClassName());
		Activity community = Robolectric.buildActivity(ImportNetTrack.class, in).setup().get();
		// The executor is swapped after the community list has loaded, so only the download waits
		// for runAll.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ListView trips = (ListView) community.findViewById(R.id.track_egolist);
		assertEquals(1, trips.getCount());
		tap(trips, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Confirming first adds the download to 我的下载; the download itself runs when the executor
		// runs.
		assertEquals("已添加到我的收藏->我的下载！", ShadowToast.getTextOfLatestToast());
		background.runAll();
		Host.run(2500);
		assertEquals("西湖一日下载完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getListView().getAdapter().getCount());
		// The distance is kept as the server gives it, 3.20000Km.
		assertEquals(Arrays.asList("西湖一日", "环湖步行", "3.20000Km", "1"), row(0, R.id.name, R.id.desc, R.id.distance, R.id.media));
		assertTrue(new DownListBiz(app).existDownRecord("西湖一日", DownListBiz.track_type, DownListBiz.done));
		assertEquals(1, new NoteDbAdapter(app).open().getNotes(1).getCount());
		tap(trips, 0);
		// Tapping the same trip again is refused because it is already stored.
		assertEquals("此轨迹已经在本地轨迹类表中！", ShadowToast.getTextOfLatestToast());
	}

	// ---- 用户的操作与数据 ----

	/** 一条已存的轨迹：两点的轨迹文件、一张照片(封面)、一条足迹 */
	static long saved(Application app, String name, int n) throws Exception {
		long id = new TrackDbAdapter(app).open().createTrack(name, "环湖", 0, null);
		File dir = new File(TrackUtil.filepath + "/My_Trip/Trip_Track");
		dir.mkdirs();
		// Two points 0.001° of latitude apart, about 111 m, which matches the 0.111Km stored
		// below.
		Files.write(new File(dir, id + ".xml").toPath(), "113.9,22.5,35.0\r\n113.9,22.501,35.0\r\n".getBytes());
		File photos = new File(TrackUtil.filepath + "/My_Trip/My_Photos");
		photos.mkdirs();
		File p = new File(photos, n + ".jpg");
		FileOutputStream out = new FileOutputStream(p);
		// A 40×30 JPEG is enough for the cover and the galleries to decode.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		new PictureDbAdapter(app).open().createPicture((int) id, p.getPath(), 113.9, 22.501, 35, null, "日落");
		// Sets the photo as cover, the photo count to 1 and the distance, which ends the track.
		new TrackDbAdapter(app).open().updateTrack2(id, p.getPath(), 1, "0.111Km", 0);
		new NoteDbAdapter(app).open().createNote((int) id, "山顶看日出");
		return id;
	}

	/** 打开列表，点第一行，选行菜单的第item项 */
	private void menuItem(int item) {
		list = Robolectric.buildActivity(listClass).setup().get();
		tap(list.getListView(), 0);
		tap((ListView) ((ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0), item);
	}

	/** 从列表"查看轨迹"打开地图，按分享，选分享菜单的第item项 */
	private Activity share(int item) {
		// Row menu item 0 is 查看轨迹, which starts the variant's map screen.
		menuItem(0);
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(mapClass.getName(), in.getComponent().getClassName());
		Activity map = Robolectric.buildActivity(mapClass, in).setup().get();
		Host.run(200);
		map.findViewById(R.id.see_track_sharemenu).performClick();
		// The share popup's content is the menu list itself; item picks the share action.
		tap((ListView) shadowOf(app).getLatestPopupWindow().getContentView(), item);
		return map;
	}

	private java.util.List<String> row(int position, int... ids) {
		ListView l = list.getListView();
		// getView with no view to reuse builds a fresh row, so row works without the list being
		// laid out.
		View v = l.getAdapter().getView(position, null, l);
		java.util.List<String> texts = new java.util.ArrayList<String>();
		for (int id : ids)
			texts.add(((TextView) v.findViewById(id)).getText().toString());
		return texts;
	}

	/**
	 * Lays the list out at 320×470 so its rows exist as children, clicks the row, then idles the
	 * main looper to run what the click posts.
	 */
	static void tap(AdapterView<?> list, int position) {
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
