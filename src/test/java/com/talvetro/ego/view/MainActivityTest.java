/*
 * Tests MainActivity's startup and exit under Robolectric with a shadow geocoder: the module grid,
 * choosing the current city by location, by saved value or by hand, the usage ping and update
 * offer, and leaving the app. setUp resets the static state the activities share, including city,
 * location, guide lists, the main activity list, and the network and GPS flags, so each test
 * starts alike. Every start shows a location prompt first; tests press its positive button to
 * locate or the negative one to skip, then pump the looper so server calls and follow-up dialogs
 * run.
 */
package com.talvetro.ego.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.view.KeyEvent;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.route.ProvinceBiz;
import com.talvetro.ego.host.DeviceGeocoder;
import com.talvetro.ego.db.route.ScenicCityBiz;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.route.DestinationData;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.ScenicUtil;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.view.guide.GuideActivity;
import com.talvetro.ego.view.track.MainMenuActivity;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class MainActivityTest {
	Context app;
	SharedPreferences city;

	@Before
	public void setUp() {
		Host.device();
		app = RuntimeEnvironment.getApplication();
		// The app keeps the chosen city name in this preferences file under "cityNameValue".
		city = app.getSharedPreferences("CITYNAME_Infos", 0);
		GlobalStatic.cityname = GlobalStatic.currentPageCityId = null;
		GlobalStatic.location = null;
		GuideDates.isGuide = false;
		GuideDates.guides.clear();
		ScenicUtil.isMainFrameFirst = false;
		ScenicUtil.mainActivitys.clear();
		StartEgo.mIsNetworkAvailable = StartEgo.mIsGpsAvailable = true;
	}

	private MainActivity start() {
		return Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
	}

	/**
	 * Clicks the button, then allows 1.5 seconds for background work and the dialogs it posts.
	 */
	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		Host.run(1500);
	}

	/** 主画面：七个模块各打开自己的画面，用户反馈交给反馈 SDK */
	@Test
	public void eachTileOpensItsModule() {
		MainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Entries follow grid positions; a null entry means that tile must start no Activity.
		Class<?>[] modules = { com.talvetro.ego.view.scenic.MainScenicActivity.class, com.talvetro.ego.view.order.MainScenicActivity.class,
				GuideActivity.class, MainMenuActivity.class, CardMainActivity.class, MyTabActivity.class, null };
		for (int i = 0; i < modules.length; i++) {
			grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
			Intent next = shadowOf(main).getNextStartedActivity();
			if (modules[i] == null) {
				assertNull(next);
				continue;
			}
			assertEquals(modules[i].getName(), next.getComponent().getClassName());
			// Tiles 0 and 4 set StartEgo.isfree, false after the first and true after the fifth.
			if (i == 0 || i == 4)
				assertEquals(i == 4, StartEgo.isfree);
			// Each started screen is also created so its startup code runs, with 300 ms of looper
			// time before the next tile.
			Robolectric.buildActivity(modules[i].asSubclass(Activity.class), next).setup();
			Host.run(300);
		}
		assertEquals("wdep", GlobalStatic.temp_intent);
	}

	/** 定位：GPS 开着，由位置得到城市，去掉“市”，保存并查出城市 id；有了位置就不再要手选 */
	@Test
	public void okFindsTheCityFromTheDevicesLocation() {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(30.25);
		here.setLongitude(120.17);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Every provider gets the same fix, so whichever one the app asks returns it.
		for (String p : lm.getAllProviders())
			shadowOf(lm).setLastKnownLocation(p, here);
		Address a = new Address(Locale.CHINA);
		a.setLocality("杭州市");
		DeviceGeocoder.setAddress(a);
		// With versionCode "1" on the server no update dialog is offered, so the location prompt
		// stays the latest dialog.
		StubServer.find("app", "id", "ego").put("versionCode", "1");
		Robolectric.setupActivity(StartEgo.class);
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The locality "杭州市" loses its trailing 市 and becomes "杭州", which is both saved and used
		// to look up the city id.
		assertEquals("杭州", GlobalStatic.cityname);
		assertEquals("杭州", city.getString("cityNameValue", null));
		assertEquals("330", GlobalStatic.currentPageCityId);
		// 查不到地址时用上次定位到的城市
		DeviceGeocoder.setAddress(null);
		GlobalStatic.cityname = null;
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("杭州", GlobalStatic.cityname);
		// 定位框十几秒后关掉，有位置就不弹省份列表
		Host.run(11000);
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	/** 不定位：用保存的城市，没有时是北京 */
	@Test
	public void cancelUsesTheSavedCityOrBeijing() {
		// With no saved city the negative button falls back to 北京.
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("北京", GlobalStatic.cityname);
		assertEquals("110", GlobalStatic.currentPageCityId);
		// On the next start a saved name takes priority over the default.
		city.edit().putString("cityNameValue", "西安").commit();
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("西安", GlobalStatic.cityname);
		assertEquals("610", GlobalStatic.currentPageCityId);
	}

	/** 没有位置时手选默认城市：全部省份（含 1~4 直辖市）、再选该省的城市；选定的城市保存，下次启动时读出 */
	@Test
	public void pickTheDefaultCityByHandWhenNoLocationComes() {
		ScenicCityBiz cities = new ScenicCityBiz(app);
		DestinationData d = new DestinationData();
		d.setDestinationId("333");
		d.setDestinationName("温洲");
		d.setProvideId("5");
		d.setType("1");
		// The same destination id is inserted twice under different names.
		cities.insertOrUpdateDestination(d);
		d.setDestinationName("温州");
		// The second call updates the existing row instead of adding one, so only "温州" shows in
		// the city list.
		cities.insertOrUpdateDestination(d);
		StubServer.find("app", "id", "ego").put("versionCode", "1");
		start();
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// No location is set in this test, so once the timeout passes the province list appears.
		Host.run(11500);
		ShadowAlertDialog provinces = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals("全  国", provinces.getTitle());
		// The first four entries are the municipalities placed ahead of the ProvinceBiz provinces,
		// hence the length minus 4 check; index 4 is the first province.
		assertEquals(Arrays.asList("北京", "上海", "天津", "重庆", "浙江"), Arrays.asList(provinces.getItems()).subList(0, 5));
		assertEquals(provinces.getItems().length - 4, new ProvinceBiz(app).getProvinces().size());
		provinces.clickOnItem(4);
		AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
		ListAdapter list = choose.getListView().getAdapter();
		// Four cities are listed for the picked province, with the updated destination first.
		assertEquals(4, list.getCount());
		assertEquals("温州", list.getItem(0));
		shadowOf(choose).clickOnItem(0);
		click(choose, AlertDialog.BUTTON_POSITIVE);
		assertEquals("温州", city.getString("cityNameValue", null));
		GlobalStatic.cityname = null;
		// Running StartEgo again shows that the saved choice is read back at launch.
		Robolectric.setupActivity(StartEgo.class);
		assertEquals("温州", GlobalStatic.cityname);
	}

	/** 使用统计与升级：统计到达服务器；服务器上的版本较新时提示下载安装，版本相同时不提示 */
	@Test
	public void pingReachesTheServerAndOnlyANewerVersionIsOffered() {
		MainActivity main = start();
		AlertDialog gps = ShadowAlertDialog.getLatestAlertDialog();
		// Declining location still lets the usage ping and the update check run.
		click(gps, AlertDialog.BUTTON_NEGATIVE);
		assertEquals("2.1.1", StubServer.table("ping").get(0).get("version"));
		ShadowAlertDialog update = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(app.getString(R.string.updatePrompt), update.getTitle());
		// Accepting the update downloads the package and starts an intent with the package-archive
		// MIME type pointing at a non-empty file.
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		Intent install = shadowOf(main).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// Once the server's version code matches, the second start leaves the location prompt as
		// the latest dialog, meaning no update dialog was created.
		StubServer.find("app", "id", "ego").put("versionCode", "1");
		start();
		gps = ShadowAlertDialog.getLatestAlertDialog();
		click(gps, AlertDialog.BUTTON_NEGATIVE);
		assertSame(gps, ShadowAlertDialog.getLatestAlertDialog());
	}

	/** 退出：确认后取消正在下载的景点包、删掉未完成的记录，关掉攻略画面，应用结束 */
	@Test
	public void leavingCancelsDownloadsClosesTheGuideAndFinishes() {
		MainActivity main = start();
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		grid.performItemClick(null, 2, 2);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// 一个景点讲解包开始下载（后台线程由测试放行）
		PausedExecutorService background = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(background);
		ScenicData spot = new ScenicData();
		spot.setScenicName("故宫");
		spot.setDownurl("http://res.travelapp.example/zip/gugong.zip");
		ViewUitil.getElist().add(spot);
		new DownManagerUtil().downing(main);
		DownListBiz downs = new DownListBiz(app);
		assertTrue(downs.existDownRecord("故宫", DownListBiz.scenic_Type, DownListBiz.undone));
		// Back on the main screen asks for confirmation; the positive button performs the exit.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		click(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
		// The held tasks run only after the exit, so cancellation and cleanup finish before the
		// checks.
		background.runAll();
		Host.run(200);
		assertFalse(downs.existDownRecord("故宫", DownListBiz.scenic_Type, DownListBiz.undone));
		assertTrue(DownManagerUtil.listTask.isEmpty());
		// The partly downloaded zip under baseSaveUrl is removed as well.
		assertFalse(new File(GlobalStatic.baseSaveUrl + "/zip/gugong.zip").exists());
		assertTrue(guide.isFinishing());
		assertTrue(GuideDates.guides.isEmpty());
		assertTrue(main.isFinishing());
	}
}
