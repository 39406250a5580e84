/*
 * Tests the data behind saved tracks: notes, photos, .ego export and import, mail attachments and
 * track downloads. Tests seed a track with TrackListTest.saved or write an .ego zip with ego, then
 * walk the screens through private helpers. open goes list, row menu, TrackMapActivity and one
 * bottom button; importFile walks the import dialog folder by folder; download confirms a
 * community download. setUp resets the static lists and maps on TrackUtil, TrackPhotosActivity and
 * PhotoAdapter, and the map and API flags, so state from one test does not carry into the next.
 * Download tests replace the AsyncTask executor with a PausedExecutorService and run it on their
 * own thread to control when background work happens.
 */
package com.talvetro.ego.view.track;

import static com.talvetro.ego.view.track.TrackListTest.saved;
import static com.talvetro.ego.view.track.TrackListTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.adapter.track.PhotoAdapter;
import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.MainActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.wdep.TrackDownListActivity;

/** 旅游轨迹的足迹、照片、.ego导出与导入、邮件附件、下载管理 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackDataTest {

	private Application app;
	/**
	 * Set by open to the TrackMapActivity it builds.
	 */
	private Activity map;

	/**
	 * Sets the Google map and GPS flags and the Baidu API flag all true, clears the static
	 * collections, and sets TrackDownListActivity.trackUpload.
	 */
	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		StartEgo.mISGoogleMapAvailable = true;
		StartEgo.mISGoogleGPSAvailable = true;
		BMapApiDemoApp.isBaiDuApi = true;
		TrackUtil.isTrack = false;
		TrackUtil.imageviewList.clear();
		TrackUtil.tracklistactivity.clear();
		TrackUtil.photosactivitys.clear();
		TrackUtil.value.clear();
		TrackUtil.map.clear();
		TrackUtil.listTask.clear();
		TrackDownListActivity.trackUpload = true;
		TrackPhotosActivity.nameList.clear();
		TrackPhotosActivity.descList.clear();
		TrackPhotosActivity.timeList.clear();
		PhotoAdapter.dateCache.clear();
	}

	/** 足迹：列出内容和时间，点开看全文，删除一条 */
	@Test
	public void notes() throws Exception {
		long id = saved(app, "西湖", 1);
		NoteDbAdapter db = new NoteDbAdapter(app).open();
		// A second note next to the one saved creates; its time is then set to a fixed value so
		// the shown time can be compared exactly.
		db.createNote((int) id, "断桥");
		db.updateNote((int) id, "断桥", "2012-05-05 10:10:00");
		Activity notes = open(R.id.see_track_notemenu, NoteListActivity.class);
		ListView list = (ListView) notes.findViewById(R.id.note_list);
		// Two rows: the note saved creates and the added 断桥.
		assertEquals(2, list.getCount());
		View row = list.getAdapter().getView(1, null, list);
		assertEquals("断桥", ((TextView) row.findViewById(R.id.note_name)).getText().toString());
		assertEquals("2012-05-05 10:10:00", ((TextView) row.findViewById(R.id.note_time)).getText().toString());
		// Tapping a row opens a popup that shows the note's full text and its time.
		tap(list, 1);
		View check = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("断桥", ((TextView) check.findViewById(R.id.check_note)).getText().toString());
		assertEquals("2012-05-05 10:10:00", ((TextView) check.findViewById(R.id.track_checknote_toptitle)).getText().toString());
		// Deleting row 0 removes the note from saved, so the only note left in the table is 断桥.
		list.getAdapter().getView(0, null, list).findViewById(R.id.track_deletenotemenu).performClick();
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		Cursor c = db.getNotes((int) id);
		assertTrue(c.moveToFirst());
		// Column 2 of the note cursor holds the text.
		assertEquals("断桥", c.getString(2));
	}

	/** 照片：相册显示名称、描述、时间和经纬度；大图界面改描述；地图上照片的相册打开全屏照片 */
	@Test
	public void photos() throws Exception {
		long id = saved(app, "西湖", 1);
		Activity photos = open(R.id.see_track_photos, TrackPhotosActivity.class);
		Host.run(100);
		assertEquals(1, ((Gallery) photos.findViewById(R.id.track_gg)).getCount());
		assertEquals("1", text(photos, R.id.track_photos_name));
		assertEquals("日落", text(photos, R.id.track_photos_desc));
		// The photo's stored coordinates, 113.9 and 22.501, are shown with E and N suffixes.
		assertEquals("113.9°E", text(photos, R.id.track_photos_lon));
		assertEquals("22.501°N", text(photos, R.id.track_photos_lat));
		// Creation time is set when the photo is stored, so only its format is checked.
		assertTrue(text(photos, R.id.track_photos_creattime).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		photos.findViewById(R.id.imageswitcher).performClick();
		Intent in = shadowOf(photos).getNextStartedActivity();
		Activity big = Robolectric.buildActivity(TrackBigPhotoActivity.class, in).setup().get();
		assertEquals("日落", text(big, R.id.track_bigphoto_desc));
		big.findViewById(R.id.track_bigphoto_editmenu).performClick();
		View form = shadowOf(app).getLatestPopupWindow().getContentView();
		((EditText) form.findViewById(R.id.picdesc)).setText("西湖日落");
		form.findViewById(R.id.picdesc_save).performClick();
		// The big-photo screen shows the new text at once, and the database row is updated too
		// (column 8 is the description).
		assertEquals("西湖日落", text(big, R.id.track_bigphoto_desc));
		Cursor p = new PictureDbAdapter(app).open().getPictures((int) id);
		assertTrue(p.moveToFirst());
		assertEquals("西湖日落", p.getString(8));

		// TrackUtil.imageviewList holds the photo views of the map that open built; clicking the
		// first brings up the album popup.
		TrackUtil.imageviewList.get(0).performClick();
		Gallery album = (Gallery) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gallery);
		tap(album, 0);
		View full = shadowOf(app).getLatestPopupWindow().getContentView();
		assertEquals("西湖日落", ((TextView) full.findViewById(R.id.track_photoview_name)).getText().toString());
		// The full-screen popup shows the description edited above, with the photo as background.
		assertNotNull(full.findViewById(R.id.imageswitch).getBackground());
	}

	/** 导出.ego发邮件，再从SD卡把它导入：轨迹、照片、足迹都回来 */
	@Test
	public void exportEgoAndImportItBack() throws Exception {
		saved(app, "西湖", 1);
		// With no screen, open only presses share and returns null; the share menu then appears as
		// a popup.
		open(R.id.see_track_sharemenu, null);
		// Share item 1 makes the .ego package; the KMZ export uses item 0.
		tap((ListView) shadowOf(app).getLatestPopupWindow().getContentView(), 1);
		Host.run(1000);
		Intent send = shadowOf(app).getNextStartedActivity();
		assertEquals(SendEmailActivity.class.getName(), send.getComponent().getClassName());
		File ego = new File(send.getStringExtra("Email"));
		// The package is named after the track, while its entries use the track id, 1.xml and
		// 1.jpg.
		assertEquals(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/西湖.ego", ego.getPath());
		ZipFile z = new ZipFile(ego);
		assertNotNull(z.getEntry("1.xml"));
		assertNotNull(z.getEntry("1.jpg"));
		z.close();
		// The staging folder named by the id is removed once the zip is written.
		assertFalse(new File(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/1").exists());
		// The package is imported back from the folder it was written to.
		importFile(ego.getName());
		assertEquals("导入成功！", ShadowToast.getTextOfLatestToast());
		// The import gets id 2 because track 1 still exists.
		assertImported(2, "西湖", "0.111Km");
	}

	/** 未结束的轨迹导出失败，不留下暂存文件夹：结束后再导出照常发邮件 */
	@Test
	public void exportUnendedTrack() throws Exception {
		// Created without an end: the 0 and null arguments leave no distance or cover, which
		// updateTrack2 sets later.
		long id = new TrackDbAdapter(app).open().createTrack("西湖", "环湖", 0, null);
		open(R.id.see_track_sharemenu, null);
		tap((ListView) shadowOf(app).getLatestPopupWindow().getContentView(), 1);
		Host.run(1000);
		// A failed export still leaves no staging folder named by the id.
		assertFalse(new File(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/" + id).exists());
		// updateTrack2 gives the track a distance, and the same export then reaches the mail
		// screen.
		new TrackDbAdapter(app).open().updateTrack2(id, null, 0, "0.111Km", 0);
		open(R.id.see_track_sharemenu, null);
		tap((ListView) shadowOf(app).getLatestPopupWindow().getContentView(), 1);
		Host.run(1000);
		assertEquals(SendEmailActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** 从SD卡导入：浏览文件夹，选.tjz(距离按米、坐标以空格分开)导入，列表刷新 */
	@Test
	public void importFromFile() throws Exception {
		// A .tjz stores distance in metres and separates points with spaces.
		ego(new File(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/西湖.tjz"), "3250", "120.1,30.2,7,0 120.2,30.3,8,0");
		TrackListActivity list = importFile("西湖.tjz");
		assertEquals("导入成功！", ShadowToast.getTextOfLatestToast());
		// Lets the list's refresh posted by the import run before its adapter is counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, list.getListView().getAdapter().getCount());
		// 3250 m is stored as 3.25Km.
		assertImported(1, "西湖", "3.25Km");
		// An empty file is not a zip, so its import fails with a toast.
		new File(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/坏.ego").createNewFile();
		importFile("坏.ego");
		assertEquals("导入失败！", ShadowToast.getTextOfLatestToast());
		// The extra waypoints block goes before photos; its distance already carries Km and is
		// kept as 1.2Km.
		ego(new File(TrackUtil.filepath + "/My_Trip/Tacks_ZYT/路标.ego"), "1.2Km", "120.1,30.2,7",
				"<waypoints><waypoint><name>W</name><photos><photo><name>P</name><coordinate>120.1,30.2,7.0,0</coordinate></photo></photos></waypoint></waypoints>");
		importFile("路标.ego");
		assertEquals("导入成功！", ShadowToast.getTextOfLatestToast());
		assertImported(2, "西湖", "1.2Km");
	}

	/** 打开邮件附件里的轨迹：复制、解压、导入，回到主画面 */
	@Test
	public void openTrackFromEmail() throws Exception {
		// The file sits where a mail attachment would, with no .ego extension.
		File f = new File(app.getCacheDir(), "attachments/1/RAW");
		ego(f, "1.23457Km", "120.1,30.2,7");
		Intent in = new Intent(Intent.ACTION_VIEW, Uri.fromFile(f));
		Activity open = Robolectric.buildActivity(OpenEmailTrack.class, in).setup().get();
		Host.run(1000);
		// After the import the screen starts MainActivity and finishes itself.
		assertEquals(MainActivity.class.getName(), shadowOf(open).getNextStartedActivity().getComponent().getClassName());
		assertTrue(open.isFinishing());
		assertImported(1, "西湖", "1.23457Km");
		// Deletes the copy left at /sdcard/1.ego so later tests do not find it.
		new File("/sdcard/1.ego").delete();
	}

	/** PhotosActivity（应用里没有入口）按意图打开：画廊列出轨迹的照片，选中的放大显示 */
	@Test
	public void photosActivityByIntent() throws Exception {
		long id = saved(app, "西湖", 1);
		// The track id goes in the long extra "id".
		Activity photos = Robolectric.buildActivity(PhotosActivity.class, new Intent(app, PhotosActivity.class).putExtra("id", id)).setup().get();
		Host.run(100);
		assertEquals(1, ((Gallery) photos.findViewById(R.id.mygallery)).getCount());
		assertNotNull(((android.widget.ImageView) ((ImageSwitcher) photos.findViewById(R.id.switcher)).getCurrentView()).getDrawable());
	}

	/** 我的下载→轨迹：下载中的社区轨迹可暂停、继续；退出应用时取消未完成的下载 */
	@Test
	public void pauseResumeAndCancelDownload() throws Exception {
		// Background tasks stay queued on this executor until the test runs them.
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		download();
		Activity downs = Robolectric.buildActivity(TrackDownListActivity.class).setup().get();
		// TrackUtil.listrow maps a download's name to its row in the download list.
		View row = TrackUtil.listrow.get("西湖一日");
		// The first click on a running download pauses it.
		row.performClick();
		assertEquals("暂停下载！", ShadowToast.getTextOfLatestToast());
		// The queue is drained on another thread, because a paused task waits and would block the
		// test thread.
		Thread t = run(background);
		Host.run(1500);
		// While paused, the task is still running after the wait and no track has been saved.
		assertTrue(t.isAlive());
		assertEquals(0, new TrackDbAdapter(app).open().getAllTracks(1).getCount());
		row.performClick();
		assertEquals("继续下载！", ShadowToast.getTextOfLatestToast());
		// Waits at most 5 seconds for the resumed download to finish.
		t.join(5000);
		Host.run(200);
		assertEquals("西湖一日下载完成！", ShadowToast.getTextOfLatestToast());
		assertEquals(1, new TrackDbAdapter(app).open().getAllTracks(1).getCount());

		// Removes the community track's local record so the same trip can be downloaded a second
		// time.
		new com.talvetro.ego.db.track.NetTrackDbAdapter(app).open().deleteNetTrack(1);
		download();
		downs = Robolectric.buildActivity(TrackDownListActivity.class).setup().get();
		TrackUtil.listrow.get("西湖一日").performClick();
		t = run(background);
		Host.run(500);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Back on the main screen asks to quit; confirming it should cancel the unfinished
		// download.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		t.join(5000);
		Host.run(200);
		// After cancelling, the unfinished record is gone, only the first track is stored, no task
		// is left in TrackUtil.map, and no partial package remains.
		assertFalse(new DownListBiz(app).existDownRecord("西湖一日", DownListBiz.track_type, DownListBiz.undone));
		assertEquals(1, new TrackDbAdapter(app).open().getAllTracks(1).getCount());
		assertTrue(TrackUtil.map.isEmpty());
		assertFalse(new File(TrackUtil.filepath + "/My_Trip/Import_Track/1.ego").exists());
	}

	// ---- 用户的操作与数据 ----

	/** 从列表"查看轨迹"打开地图，点底部的按钮，打开它启动的界面 */
	private Activity open(int button, Class<? extends Activity> screen) {
		TrackListActivity list = Robolectric.buildActivity(TrackListActivity.class).setup().get();
		tap(list.getListView(), 0);
		// The popup's first child is the row menu list; item 0 is 查看轨迹, which starts the map.
		tap((ListView) ((android.view.ViewGroup) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0), 0);
		map = Robolectric.buildActivity(TrackMapActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		Host.run(200);
		// Which screen a button starts is checked against the next started intent before that
		// screen is built.
		map.findViewById(button).performClick();
		if (screen == null)
			return null;
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(screen.getName(), in.getComponent().getClassName());
		return Robolectric.buildActivity(screen, in).setup().get();
	}

	/** 列表的导入按钮 → 从SD卡导入 → 进入轨迹的文件夹，选文件 */
	private TrackListActivity importFile(String name) {
		TrackListActivity list = Robolectric.buildActivity(TrackListActivity.class).setup().get();
		list.findViewById(R.id.track_importmenu).performClick();
		// Item 1 of the import choice is 从SD卡导入; item 0 opens the community list.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// Steps into ego, My_Trip and Tacks_ZYT, then picks the file, each time in the dialog
		// shown last.
		for (String dir : new String[] { "ego", "My_Trip", "Tacks_ZYT", name }) {
			ListView files = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.track_file_itemlist);
			int i = 0;
			// The row is found by its "name" entry, because folder order is not fixed.
			while (!dir.equals(((java.util.Map<?, ?>) files.getAdapter().getItem(i)).get("name")))
				i++;
			tap(files, i);
		}
		return list;
	}

	/** 社区轨迹列表里选第一条，确认下载(任务由测试放行) */
	private void download() {
		Activity community = Robolectric.buildActivity(ImportNetTrack.class).setup().get();
		tap((ListView) community.findViewById(R.id.track_egolist), 0);
		// Confirms the download; the main looper is then idled so the task is queued.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Runs every queued task on a new thread so the test thread stays free to pause and resume.
	 */
	private static Thread run(final PausedExecutorService background) {
		Thread t = new Thread() {
			public void run() {
				background.runAll();
			}
		};
		t.start();
		return t;
	}

	/**
	 * Column 1 is the name and column 5 the distance; the photo must have its description in
	 * column 8 and an existing file at the path in column 2.
	 */
	private void assertImported(long id, String name, String distance) throws Exception {
		Cursor t = new TrackDbAdapter(app).open().getTrack(id);
		assertEquals(name, t.getString(1));
		assertEquals(distance, t.getString(5));
		Cursor p = new PictureDbAdapter(app).open().getPictures((int) id);
		assertTrue(p.moveToFirst());
		assertEquals("日落", p.getString(8));
		assertTrue(new File(p.getString(2)).exists());
		assertEquals(1, new NoteDbAdapter(app).open().getNotes((int) id).getCount());
		// The imported points are written to Trip_Track as id.xml.
		assertTrue(new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + id + ".xml").length() > 0);
	}

	/** 一个轨迹包：1.xml(含一张照片和一条足迹，可在照片前加一段，如路标)与照片 */
	private static void ego(File f, String distance, String segments, String... extra) throws Exception {
		f.getParentFile().mkdirs();
		String xml = "<?xml version='1.0' encoding='UTF-8' standalone='yes' ?><zyt><id>1</id><name>西湖</name><desc>环湖</desc>"
				+ "<start-date>2012-05-05 09:00:00</start-date><end-date>2012-05-05 11:30:00</end-date>"
				+ (extra.length > 0 ? extra[0] : "") + "<photos><photo><name>Photo 0</name><large-src-url>file://p.jpg</large-src-url><coordinate>120.1,30.2,7.0,0</coordinate>"
				+ "<pic-desc>日落</pic-desc></photo></photos><route><distance-covered>" + distance + "</distance-covered>"
				+ "<coordinates><segment>" + segments + "</segment></coordinates></route>"
				+ "<notes><note><creation-date>2012-05-05 10:10:00</creation-date><text>白堤</text></note></notes></zyt>";
		ZipOutputStream z = new ZipOutputStream(new FileOutputStream(f));
		z.putNextEntry(new ZipEntry("1.xml"));
		z.write(xml.getBytes("UTF-8"));
		z.putNextEntry(new ZipEntry("p.jpg"));
		z.write(new byte[] { (byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9 });
		z.close();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
