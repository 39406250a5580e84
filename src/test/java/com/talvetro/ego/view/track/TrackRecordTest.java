/*
 * Runs the track-recording feature end to end under Robolectric, once with the Google classes and
 * once with the Baidu classes, and the constructor picks the map activity, list activity and
 * service for each run. Tests reach each screen through the intents the app itself starts:
 * newTrackForm fills the form, submit sends it, and open builds the map and starts the service
 * that the map queued. Later fix calls deliver simulated locations through the shadow
 * LocationManager. Results are read back from the track, locate, deviate, note and picture tables
 * and from the per-track file under TrackUtil.filepath. The map, service and time fields are
 * shared by the helpers, so a map must be open before fix, click or photo is used.
 */
package com.talvetro.ego.view.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.adapter.track.BaiDuDrawLine;
import com.talvetro.ego.adapter.track.DrawLine;
import com.talvetro.ego.db.track.DeviateLocateDbAdapter;
import com.talvetro.ego.host.DeviceMediaProvider;
import com.talvetro.ego.db.track.LocateDbAdapter;
import com.talvetro.ego.db.track.NoteDbAdapter;
import com.talvetro.ego.db.track.PictureDbAdapter;
import com.talvetro.ego.db.track.TrackDbAdapter;
import com.talvetro.ego.modle.track.BaiduTakePhotoGeoPointData;
import com.talvetro.ego.modle.track.TakePhotoGeoPointData;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.MainActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

/** 旅游轨迹：在地图上记录轨迹。谷歌与百度两种，按StartEgo的标志选择，和应用一样 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TrackRecordTest {

	/**
	 * Each row becomes one run of every test, and the name pattern labels the run with its variant
	 * string.
	 */
	@Parameters(name = "{0}")
	public static Collection<Object[]> variants() {
		return Arrays.asList(new Object[][] { { "google" }, { "baidu" } });
	}

	/**
	 * Set once per run from the variant; later branches use it where the Google and Baidu screens
	 * behave differently, such as the satellite mode and how GPS is switched off.
	 */
	private final boolean google;
	private final Class<? extends Activity> mapClass;
	private final Class<? extends ListActivity> listClass;
	private final Class<? extends Service> serviceClass;
	private Application app;
	private LocationManager lm;
	/**
	 * The map screen most recently built by open; click, photo and the finishing checks all act on
	 * it.
	 */
	private Activity map;
	/**
	 * The service most recently started by open; tests destroy it once it has been told to stop,
	 * so the next open starts a fresh one.
	 */
	private ServiceController<? extends Service> service;
	/**
	 * Clock for simulated fixes in milliseconds; fix adds 60000 before each use, so the first fix
	 * is stamped 1000060000 and every later fix is one minute after the one before.
	 */
	private long time = 1000000000L;

	public TrackRecordTest(String variant) {
		google = variant.equals("google");
		mapClass = google ? TrackMapActivity.class : BaiDuTrackMapActivity.class;
		listClass = google ? TrackListActivity.class : BaiDuTrackListActivity.class;
		serviceClass = google ? TrackService.class : BaiDuTrackService.class;
	}

	/**
	 * Static flags and lists in the app keep their values from earlier tests in the same JVM, so
	 * each one the track screens read is reset here before every test.
	 */
	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// 谷歌地图库总在(类探测)，开机时谷歌定位是否可用决定用谷歌还是百度
		StartEgo.mISGoogleMapAvailable = true;
		StartEgo.mISGoogleGPSAvailable = google;
		StartEgo.mIsGpsAvailable = true;
		BMapApiDemoApp.isBaiDuApi = true;
		TrackUtil.isTrack = false;
		TrackUtil.imageviewList.clear();
		TakePhotoGeoPointData.lastpoint = null;
		BaiduTakePhotoGeoPointData.lastpoint = null;
		// Registers DeviceMediaProvider under the MediaStore authority, so media queries made by
		// the photo flow get answers from that provider.
		Robolectric.setupContentProvider(DeviceMediaProvider.class, MediaStore.AUTHORITY);
	}

	/** 打开轨迹模块：主画面的"旅游轨迹"打开菜单，没有正在跟踪的轨迹时"继续"不可用 */
	@Test
	public void openTrackModule() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Position 3 of the home grid is the track entry; tap lays out the grid first so that item
		// has a child view to click.
		tap((AdapterView<?>) main.findViewById(R.id.gridview), 3);
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), in.getComponent().getClassName());
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, in).setup().get();
		assertTrue(menu.findViewById(R.id.new_trip).isEnabled());
		assertFalse(menu.findViewById(R.id.continue_trip).isEnabled());
		// The archive button opens the list activity of the current variant, which is why the test
		// checks against listClass rather than one fixed class.
		menu.findViewById(R.id.archive).performClick();
		assertEquals(listClass.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		menu.findViewById(R.id.cancal_trip).performClick();
		assertTrue(menu.isFinishing());
	}

	/** 新建轨迹：默认名称，地图进入记录模式，服务记下每个定位点，画线，20公里以上的跳跃记为偏轨 */
	@Test
	public void recordNewTrack() throws Exception {
		View form = newTrackForm();
		assertEquals("Trip1", ((TextView) form.findViewById(R.id.new_name)).getText().toString());
		((EditText) form.findViewById(R.id.new_name)).setText("");
		form.findViewById(R.id.new_submit).performClick();
		assertEquals(app.getString(R.string.new_name_null), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(app).getNextStartedActivity());
		((EditText) form.findViewById(R.id.new_name)).setText("Trip1");
		long id = submit(form);
		Cursor t = new TrackDbAdapter(app).open().getTrack(id);
		// Column 1 holds the name and column 2 the description that newTrackForm typed.
		assertEquals("Trip1", t.getString(1));
		assertEquals("海边", t.getString(2));
		fix(22.5, 113.9);
		fix(22.501, 113.9);
		fix(22.501, 113.9); // 同一点不记
		// 22.501 to 22.701 degrees of latitude is 0.2 degrees, about 22 km, which is past the 20
		// km limit for a normal step.
		fix(22.701, 113.9); // 相距22公里
		// Four fixes were sent, but the repeated point is dropped, so three rows remain.
		assertEquals(3, locates(id));
		// Each file line is longitude, latitude and altitude, in the order the fixes arrived; the
		// altitude is the 35 that fix sets.
		assertEquals(Arrays.asList("113.9,22.5,35.0", "113.9,22.501,35.0", "113.9,22.701,35.0"), lines(id));
		// Only the 22 km jump counts as a deviation; the 111 m step before it does not.
		assertEquals(1, new DeviateLocateDbAdapter(app).open().getAllDeviateLocates((int) id).getCount());
		assertEquals(3, drawnLines());
	}

	/** 边记录边拍照：照片放在最新的定位点，存下照片行，再问照片标题 */
	@Test
	public void takePhotoWhileRecording() throws Exception {
		long id = submit(newTrackForm());
		// A shot before any fix must be refused with a toast, because there is no point yet to
		// attach the photo to.
		click(R.id.p_shoot_track);
		assertEquals("对不起，因为还没有取到当前位置，所以拍照不能用！", ShadowToast.getTextOfLatestToast());
		fix(22.5, 113.9);
		fix(22.501, 113.9);
		// The child count is taken before the shot so the test can prove the photo adds exactly
		// one view to the map.
		int views = mapView().getChildCount();
		String path = photo("日落");
		assertTrue(path.endsWith("/ego/My_Trip/My_Photos/1.jpg"));
		assertEquals(views + 1, mapView().getChildCount());
		// Column 2 holds the file path, columns 3 and 4 the longitude and latitude of the latest
		// fix, and column 8 the title typed afterwards.
		Cursor p = new PictureDbAdapter(app).open().getPictures((int) id);
		assertTrue(p.moveToFirst());
		assertEquals(path, p.getString(2));
		assertEquals(113.9, p.getDouble(3), 1e-9);
		assertEquals(22.501, p.getDouble(4), 1e-9);
		assertEquals("日落", p.getString(8));
	}

	/** 边记录边写足迹：按轨迹存下文字和时间 */
	@Test
	public void writeNoteWhileRecording() {
		long id = submit(newTrackForm());
		click(R.id.writenote_track);
		View form = popup();
		((EditText) form.findViewById(R.id.note)).setText("山顶看日出");
		form.findViewById(R.id.note_save).performClick();
		Cursor c = new NoteDbAdapter(app).open().getNotes((int) id);
		assertTrue(c.moveToFirst());
		assertEquals("山顶看日出", c.getString(2));
		assertTrue(c.getString(3).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
	}

	/** 换地图类型：谷歌卫星/平面，百度不支持卫星模式 */
	@Test
	public void changeMapType() {
		submit(newTrackForm());
		click(R.id.setting_track);
		popup().findViewById(R.id.track_mapstate_menu1).performClick();
		if (google) {
			assertTrue(TrackMapActivity.map.isSatellite());
		} else {
			assertEquals("您好，此地图暂不支持卫星模式！", ShadowToast.getTextOfLatestToast());
		}
		click(R.id.setting_track);
		popup().findViewById(R.id.track_mapstate_menu4).performClick();
		if (google) {
			assertFalse(TrackMapActivity.map.isSatellite());
		}
	}

	/** 离开地图回到菜单，再按"继续"回到正在记录的轨迹，记录不断；其间查看并关掉一条已存的轨迹也不断 */
	@Test
	public void leaveMapAndComeBack() throws Exception {
		TrackListTest.saved(app, "西湖", 1);
		long id = submit(newTrackForm());
		fix(22.5, 113.9);
		// Opens a saved track from the list for viewing and destroys it at once, to show that this
		// does not disturb the recording still running.
		Robolectric.buildActivity(mapClass, fromList(0)).setup().destroy();
		// While recording, the back key must leave the map open and start the main menu instead.
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(map.isFinishing());
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.new_trip).performClick();
		assertEquals("请先按继续轨迹按钮，回到跟踪界面结束轨迹！", ShadowToast.getTextOfLatestToast());
		assertTrue(menu.findViewById(R.id.continue_trip).isEnabled());
		menu.findViewById(R.id.continue_trip).performClick();
		assertTrue(menu.isFinishing());
		// Continue closes the menu without starting a new activity, since the existing map is
		// still alive underneath.
		assertNull(shadowOf(app).getNextStartedActivity());
		fix(22.501, 113.9);
		// The second fix lands in the same track, so recording carried on through the menu round
		// trip.
		assertEquals(2, locates(id));
	}

	/** 结束记录：写下封面、照片数、距离，服务停止；记录中离开轨迹模块先问 */
	@Test
	public void stopRecording() throws Exception {
		long id = submit(newTrackForm());
		fix(22.5, 113.9);
		fix(22.501, 113.9);
		String path = photo("日落");
		click(R.id.close_track);
		assertStopped();
		Cursor t = new TrackDbAdapter(app).open().getTrack(id);
		// Column 3 is the cover path, set to the photo taken; column 4 is the photo count.
		assertEquals(path, t.getString(3));
		assertEquals(1, t.getInt(4));
		// One step of 0.001 degrees of latitude is about 111 m, which is stored as 0.111Km.
		assertEquals("0.111Km", t.getString(5));
		assertEquals(0, t.getInt(9));
		assertEquals(MainMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertTrue(map.isFinishing());

		submit(newTrackForm());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
		menu.findViewById(R.id.cancal_trip).performClick();
		// Cancelling while a track is recording must first ask, so the menu stays open until the
		// dialog is confirmed.
		assertFalse(menu.isFinishing());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The confirm handler posts its work to the main looper, so the looper is idled before
		// checking that the service was stopped.
		shadowOf(Looper.getMainLooper()).idle();
		// The stop intent is resolved through the manifest rather than read from its component,
		// then compared with the variant's service class.
		assertEquals(serviceClass.getName(), app.getPackageManager().resolveService(shadowOf(app).getNextStoppedService(), 0).serviceInfo.name);
		assertTrue(menu.isFinishing());
		assertTrue(map.isFinishing());
	}

	/** 查看已存的轨迹：从列表"查看轨迹"，画出线与照片标注，点标注打开相册；返回键转身后关闭 */
	@Test
	public void viewSavedTrack() throws Exception {
		long id = submit(newTrackForm());
		fix(22.5, 113.9);
		fix(22.501, 113.9);
		photo("日落");
		click(R.id.close_track);
		assertStopped();
		open(fromList(0));
		assertEquals(1, TrackUtil.imageviewList.size());
		// 第一点在中心，第二点在其正北186像素(18级)，两点之间是轨迹的颜色
		ViewGroup v = mapView();
		// Renders the map view into a bitmap so the drawn track line can be checked by colour.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// Samples 90 pixels above the centre, which lies between the first point at the centre and
		// the second point 186 pixels north of it.
		int c = b.getPixel(v.getWidth() / 2, v.getHeight() / 2 - 90);
		// The line colour must be strongly red, with the red channel more than 80 above the green;
		// the hex colour is the failure message.
		assertTrue(Integer.toHexString(c), (c >> 16 & 0xff) - (c >> 8 & 0xff) > 80);
		TrackUtil.imageviewList.get(0).performClick();
		Gallery album = (Gallery) popup().findViewById(R.id.gallery);
		assertEquals(1, album.getAdapter().getCount());
		map.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(map.isFinishing());
		// After the back key the map closes only once this delay has run, not at once.
		Host.run(1800);
		assertTrue(map.isFinishing());
	}

	/** 继续一条旧轨迹：从列表"继续跟踪"，画出旧线后接着记录，距离累加 */
	@Test
	public void continueOldTrack() throws Exception {
		long id = submit(newTrackForm());
		fix(22.5, 113.9);
		fix(22.501, 113.9);
		click(R.id.close_track);
		assertStopped();
		// Item 2 of the list menu continues the track, and the map must receive mode 3 instead of
		// the mode 1 that submit checks for a new track.
		open(fromList(2));
		assertEquals(3, map.getIntent().getIntExtra("mode", 0));
		fix(22.501, 113.9); // 站在旧轨迹的终点
		fix(22.502, 113.9);
		click(R.id.close_track);
		assertStopped();
		// The repeated end point adds no distance, so only the new 0.111 km step is added to the
		// stored 0.111 km, giving 0.222Km.
		assertEquals("0.222Km", new TrackDbAdapter(app).open().getTrack(id).getString(5));
		// The file expects four lines: the two old points and the two fixes of this session.
		assertEquals(4, lines(id).size());
	}

	/** GPS或网络没开：服务给出自己的提示；新轨迹作废，继续的旧轨迹保留 */
	@Test
	public void gpsOrNetworkOff() throws Exception {
		// The Google variant checks the system location providers, while the Baidu variant reads
		// the StartEgo flag, so each is switched off its own way.
		if (google) {
			// 那时的设备：被动定位不参与按条件挑选
			shadowOf(lm).setProviderEnabled(LocationManager.PASSIVE_PROVIDER, false);
			shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
			shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		} else {
			StartEgo.mIsGpsAvailable = false;
		}
		long id = submit(newTrackForm());
		assertEquals("\u8fd8\u6ca1\u6709\u6253\u5f00GPS\uff0c\u8bf7\u6253\u5f00\u518d\u7528\uff01", ShadowToast.getTextOfLatestToast());
		// A new track that could not start is removed, so its row no longer exists.
		assertEquals(0, new TrackDbAdapter(app).open().getTrack(id).getCount());
		click(R.id.close_track);
		// The service is destroyed by hand so the next submit starts a fresh one.
		service.destroy();

		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		StartEgo.mIsGpsAvailable = true;
		// With GPS back on but no active network, the no_network message is expected instead.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		id = submit(newTrackForm());
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		click(R.id.close_track);
		service.destroy();

		// Creates a saved track with a one-point file directly, so continuing it can be tried
		// while the network is still off.
		id = new TrackDbAdapter(app).open().createTrack("旧轨迹", "", 0, null);
		Files.write(new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + id + ".xml").toPath(), "113.9,22.5,35.0\r\n".getBytes());
		open(fromList(2));
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		// Unlike a new track, a continued track keeps its row when the network check fails.
		assertEquals(1, new TrackDbAdapter(app).open().getTrack(id).getCount());
	}

	/** 轨迹文件不在：查看与继续都只提示，不崩溃；文件里没有可读的定位点也不崩溃 */
	@Test
	public void missingTrackFile() throws Exception {
		// The row is created with no track file, which both viewing and continuing must report
		// without crashing.
		long id = new TrackDbAdapter(app).open().createTrack("旧轨迹", "", 0, null);
		open(fromList(0));
		Host.run(200);
		assertEquals("对不起，轨迹已经不存在！", ShadowToast.getTextOfLatestToast());
		map.finish();
		open(fromList(2));
		Host.run(200);
		assertEquals("对不起，轨迹已经不存在！", ShadowToast.getTextOfLatestToast());
		click(R.id.close_track);
		assertTrue(map.isFinishing());
		File f = new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + id + ".xml");
		f.getParentFile().mkdirs();
		// A file whose only line has one field gives no readable point, and viewing it must still
		// leave the map open.
		Files.write(f.toPath(), "113.9\r\n".getBytes());
		open(fromList(0));
		Host.run(200);
		assertFalse(map.isFinishing());
	}

	// ---- 用户的操作 ----

	/** 轨迹主菜单 → 新建轨迹：弹出名称与描述 */
	private View newTrackForm() {
		MainMenuActivity menu = Robolectric.setupActivity(MainMenuActivity.class);
		menu.findViewById(R.id.new_trip).performClick();
		View form = popup();
		((EditText) form.findViewById(R.id.new_desc)).setText("海边");
		return form;
	}

	/** 提交：打开地图(记录模式)并启动服务 */
	private long submit(View form) {
		// Submitting must start the map in mode 1, the new-record mode; the id extra is the new
		// track's row id that tests query with.
		form.findViewById(R.id.new_submit).performClick();
		Intent in = shadowOf(app).getNextStartedActivity();
		assertEquals(1, in.getIntExtra("mode", 0));
		open(in);
		return in.getLongExtra("id", 0);
	}

	/** 轨迹列表的第一行，菜单第item项(0 查看，2 继续跟踪) */
	private Intent fromList(int item) {
		ListActivity list = Robolectric.buildActivity(listClass).setup().get();
		tap(list.getListView(), 0);
		// The first child of the row's popup is the menu list, and item selects one of its
		// entries.
		tap((ListView) ((ViewGroup) popup()).getChildAt(0), item);
		return shadowOf(app).getNextStartedActivity();
	}

	/** 打开应用所给意图的地图界面；它发出的服务意图若有，按清单解析到服务并启动 */
	private void open(Intent in) {
		assertEquals(mapClass.getName(), in.getComponent().getClassName());
		map = Robolectric.buildActivity(mapClass, in).setup().get();
		// Takes the service intent the map queued, if any, so the service can be built by hand.
		Intent s = shadowOf(app).getNextStartedService();
		if (s != null) {
			// The intent is resolved through the manifest because it may carry no component class.
			String name = app.getPackageManager().resolveService(s, 0).serviceInfo.name;
			assertEquals(serviceClass.getName(), name);
			// Creating the service and delivering a start command is what begins recording, so fix
			// only affects the track after this.
			service = Robolectric.buildService(serviceClass, s).create().startCommand(0, 1);
			Host.run(200);
		}
	}

	/** 结束按钮停掉的正是启动的服务 */
	private void assertStopped() {
		// The stopped service is compared by component, then destroyed so its listeners end before
		// the next open.
		assertEquals(serviceClass.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
	}

	/** 拍照：相机界面存下照片返回，填写照片标题 */
	private String photo(String title) throws Exception {
		click(R.id.p_shoot_track);
		// The map asks CameraActivity for a result, and CameraActivity in turn asks for a capture
		// with EXTRA_OUTPUT naming the file to write.
		Intent cam = shadowOf(map).getNextStartedActivityForResult().intent;
		Activity camera = Robolectric.buildActivity(CameraActivity.class, cam).setup().get();
		Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
		File f = new File(((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(f);
		// Writes a 40 by 30 JPEG to the capture path, so the file exists when the result comes
		// back.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Results travel back in order: first the capture result to CameraActivity, then
		// CameraActivity's own result code and intent to the map.
		shadowOf(camera).receiveResult(capture, Activity.RESULT_OK, null);
		shadowOf(map).receiveResult(cam, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
		// The map then opens the title form, and saving it stores the picture row.
		View form = popup();
		((EditText) form.findViewById(R.id.picdesc)).setText(title);
		form.findViewById(R.id.picdesc_save).performClick();
		return f.getPath();
	}

	/**
	 * Sends one GPS fix at the given point with altitude 35 and accuracy 20.
	 */
	private void fix(double lat, double lon) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lon);
		l.setAltitude(35);
		l.setAccuracy(20);
		l.setTime(time += 60000);
		// The elapsed time tracks the wall clock in nanoseconds, so fixes stay strictly increasing
		// on both clocks.
		l.setElapsedRealtimeNanos(time * 1000000);
		shadowOf(lm).simulateLocation(l);
		// Idles the main looper so listeners registered for location updates handle the fix before
		// the test checks anything.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void click(int id) {
		map.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View popup() {
		return shadowOf(app).getLatestPopupWindow().getContentView();
	}

	private ViewGroup mapView() {
		return google ? TrackMapActivity.map : BaiDuTrackMapActivity.map;
	}

	/**
	 * Counts line overlays of either variant's type among the current map's overlays.
	 */
	private int drawnLines() {
		int n = 0;
		for (Object o : google ? TrackMapActivity.map.getOverlays() : BaiDuTrackMapActivity.map.getOverlays())
			if (o instanceof DrawLine || o instanceof BaiDuDrawLine)
				n++;
		return n;
	}

	private int locates(long id) {
		return new LocateDbAdapter(app).open().getTrackAllLocates((int) id).getCount();
	}

	private List<String> lines(long id) throws Exception {
		// Each track keeps its points in a file named after its row id, one line per recorded
		// point.
		return Files.readAllLines(new File(TrackUtil.filepath + "/My_Trip/Trip_Track/" + id + ".xml").toPath());
	}

	private static void tap(AdapterView<?> list, int position) {
		// Measures and lays out the list at 320 by 470 exactly so its children exist; otherwise
		// getChildAt would return null.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 470);
		// Clicks the item the way a real tap would, using the child view, its position and the
		// adapter's id, then idles so started activities and popups appear.
		list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
		shadowOf(Looper.getMainLooper()).idle();
	}
}
