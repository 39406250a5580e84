/*
 * Drives the scenic-spot screens under Robolectric against a stub server. Each test opens a tab or
 * screen through the Scenic helpers and lets queued work run with Host.run. It then checks the
 * view tree's texts, list counts, launched intents or toasts; as the expected strings show, texts
 * joins those texts with '|'. Tests that take a result from a picker build the receiving activity
 * with an ActivityController, so they can pause it, deliver the result with receiveResult and
 * resume it, the order a real activity receives results in. Some tests also set static fields on
 * GlobalStatic and StartEgo to choose the city, the network state or the map provider.
 */
package com.talvetro.ego.view.scenic;

import static com.talvetro.ego.view.scenic.Scenic.next;
import static com.talvetro.ego.view.scenic.Scenic.open;
import static com.talvetro.ego.view.scenic.Scenic.tab;
import static com.talvetro.ego.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.app.Activity;
import android.view.View;
import android.widget.TextView;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.wdep.DownListActivity;
import com.talvetro.ego.view.wdep.SceneryDownListActivity;
import com.talvetro.ego.view.MyTabActivity;
import com.talvetro.ego.view.R;

@RunWith(RobolectricTestRunner.class)
public class ScenicListTest {

	/**
	 * Runs before every test so each one starts from the same device setup.
	 */
	@Before
	public void setUp() {
		Scenic.device();
	}

	/**
	 * JUnit calls this even when a test throws, so screens opened by a failed test are still
	 * closed before the next one.
	 */
	@After
	public void tearDown() {
		Scenic.closeAll();
	}

	/** 当前城市的景点：一页八个，末行显示时取下一页；本地为空时从服务器取下 */
	@Test
	public void currentCityListsItsSpotsEightAPage() throws Exception {
		// tab(host, ...) yields the Intent of that tab, as its use with Robolectric.buildActivity
		// shows; open turns an Intent into a live activity.
		MainScenicActivity host = Scenic.tabs();
		CurrentlyCityActivity city = open(tab(host, MainScenicActivity.TAB_CURRENTLY));
		// Lets the pending load run before the list is read; reading straight after open could see
		// an adapter that is not yet filled.
		Host.run(300);
		ListView list = (ListView) city.findViewById(R.id.my_city_scenic_listview);
		String shown = texts(city);
		assertTrue(shown, shown.contains("北京|其他城市|故宫|北京市东城区景山前街4号|天坛|"));
		// The first page holds eight spots, so the count is 8 before any scrolling.
		assertEquals(8, list.getAdapter().getCount());
		// 翻到末行：取下一页
		list.setSelection(7);
		Host.run(0);
		assertEquals(10, list.getAdapter().getCount());
		list.setSelection(9);
		Host.run(0);
		// Selecting the tenth row shows that the appended page is rendered after the first, ending
		// with 恭王府.
		assertTrue(texts(city).endsWith("恭王府|北京市西城区前海西街17号|"));
		// Scrolling back makes list positions and child indexes line up again, so getChildAt(0)
		// below is the 故宫 row.
		list.setSelection(0);
		Host.run(0);
		// 故宫的标志图下载后存起来显示（带阴影边框）；故宫有讲解（喇叭），天坛一卡通免费，景山公园打折
		Host.run(500);
		assertTrue(new File("/sdcard/ego/gugong.png.icon").exists());
		ImageView logo = (ImageView) list.getChildAt(0).findViewById(R.id.logoimage);
		// The width is checked as 48 + 5, so the frame adds 5 pixels to a 48-pixel-wide logo.
		assertEquals(48 + 5, ((BitmapDrawable) logo.getDrawable()).getBitmap().getWidth());
		// Rows 0, 1 and 3 are 故宫, 天坛 and 景山公园: the horn shows only for 故宫, and the card badge
		// shows for both the free and the discounted spot.
		assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.horn_01).getVisibility());
		assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.free_card).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.free_card).getVisibility());
		assertEquals(View.VISIBLE, list.getChildAt(3).findViewById(R.id.free_card).getVisibility());
	}

	/** 本地数据齐全时按更新时间向服务器取新的；没网络又没本地数据时说明 */
	@Test
	public void outdatedSpotsAreRefreshedAndNoNetworkIsSaid() throws Exception {
		// This first open stores the city's spots locally, so the second open below takes the path
		// where local data exists.
		open(tab(Scenic.tabs(), MainScenicActivity.TAB_CURRENTLY));
		Host.run(300);
		// Only spot 103 is changed on the server, with both a new name and a newer update_date; a
		// refresh that compares update times picks up the name.
		StubServer.find("scenery", "scenery_id", "103").put("scenery_name", "颐和园（昆明湖）");
		StubServer.find("scenery", "scenery_id", "103").put("update_date", "2012-06-01 08:00:00");
		CurrentlyCityActivity city = open(tab(Scenic.tabs(), MainScenicActivity.TAB_CURRENTLY));
		Host.run(1000);
		// The new name appears right after 天坛's address, where 颐和园 was listed, not as an extra
		// row.
		assertTrue(texts(city), texts(city).contains("|天坛|北京市东城区天坛路甲1号|颐和园（昆明湖）|"));

		// A city with no local rows, plus no network in both the app flag and the shadowed
		// ConnectivityManager, leaves the screen neither source of data.
		GlobalStatic.cityname = "上海";
		StartEgo.mIsNetworkAvailable = false;
		shadowOf((ConnectivityManager) city.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		city = open(tab(Scenic.tabs(), MainScenicActivity.TAB_CURRENTLY));
		Host.run(300);
		assertEquals("无网络，无法获取数据", Scenic.toast());
		// Besides the toast, the list stays empty.
		assertEquals(0, ((ListView) city.findViewById(R.id.my_city_scenic_listview)).getAdapter().getCount());
	}

	/** 换城市：字母索引的城市表（热门在前，侧栏字母跳转），选中后列表按新城市重载 */
	@Test
	public void pickedCityReloadsTheList() throws Exception {
		// Built with a controller rather than open so it can be paused and resumed around
		// receiveResult.
		ActivityController<CurrentlyCityActivity> c = Robolectric.buildActivity(CurrentlyCityActivity.class,
				tab(Scenic.tabs(), MainScenicActivity.TAB_CURRENTLY)).setup();
		CurrentlyCityActivity city = c.get();
		Host.run(300);
		city.findViewById(R.id.more_city).performClick();
		// The started intent is kept so receiveResult can pair the picker's answer with this
		// request.
		Intent pick = next(city);
		OtherCityActivity picker = open(pick);
		Host.run(0);
		LetterListView letters = (LetterListView) picker.findViewById(R.id.letterListView);
		// The side index begins with HOT and then only letters that have cities, so A, E and F are
		// absent.
		assertTrue(texts(letters.letterView), texts(letters.letterView).startsWith("HOT|B|C|D|G|H|"));
		assertTrue(texts(letters.contentView), texts(letters.contentView).startsWith("热门城市|北京|上海|杭州|"));
		// 点侧栏的 H 跳到 H 组
		letters.letterView.performItemClick(null, 5, 5);
		Host.run(0);
		assertTrue(texts(letters.contentView), texts(letters.contentView).startsWith("H|杭州|"));
		// After the jump the first visible row is the H header, so one past it is 杭州; that
		// position is passed as both position and id.
		int hangzhou = letters.contentView.getFirstVisiblePosition() + 1;
		letters.contentView.performItemClick(letters.contentView.getChildAt(1), hangzhou, hangzhou);
		// Choosing a city finishes the picker, which leaves its result code and intent for
		// receiveResult.
		assertTrue(picker.isFinishing());
		// Pause, deliver, resume is the lifecycle order in which a real activity gets
		// onActivityResult.
		c.pause();
		shadowOf(city).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
		c.resume();
		Host.run(300);
		assertTrue(texts(city), texts(city).contains("杭州|其他城市|灵隐寺|杭州市西湖区灵隐路法云弄1号|"));
	}

	/** 地图标签（谷歌；标志说 GPS 不可用时百度）：景点的标记和标题气泡，点气泡打开景点，“更多”取下一页 */
	@Test
	public void mapTabShowsSpotsWithPopups() throws Exception {
		// The same steps run once for each map provider.
		for (boolean google : new boolean[] { true, false }) {
			// With the flag true the map tab must open MapScenicActivity, otherwise
			// BaiduMapScenicActivity.
			StartEgo.mISGoogleGPSAvailable = google;
			MainScenicActivity host = Scenic.tabs();
			open(tab(host, MainScenicActivity.TAB_CURRENTLY));
			Host.run(300);
			((RadioButton) host.findViewById(R.id.radio_mapCity)).setChecked(true);
			Activity map = open(tab(host, MainScenicActivity.TAB_MAP));
			Host.run(300);
			assertEquals(google ? MapScenicActivity.class : BaiduMapScenicActivity.class, map.getClass());
			ViewGroup mapView = (ViewGroup) map.findViewById(R.id.showmapview);
			// The overlay list is kept by reference; the check after "更多" sees it grow, so the
			// view updates this same list.
			List<?> markers = google ? ((com.google.android.maps.MapView) mapView).getOverlays()
					: ((com.baidu.mapapi.MapView) mapView).getOverlays();
			// One marker and one popup child per spot of the first page: 8 of each.
			assertEquals(8, markers.size());
			assertEquals(8, mapView.getChildCount());
			String shown = texts(map);
			// The Baidu screen shows the title "ego" where the Google one shows the city header.
			assertTrue(shown, shown.contains(google ? "北京|其他城市|故宫|天坛|颐和园|" : "ego|故宫|天坛|颐和园|"));
			// Child 2 is the third spot's popup, 颐和园; clicking it starts DetailScenicActivity with
			// that spot in the scenicData extra.
			mapView.getChildAt(2).performClick();
			Intent detail = next(map);
			assertEquals(DetailScenicActivity.class.getName(), detail.getComponent().getClassName());
			assertEquals("颐和园", ((ScenicData) detail.getSerializableExtra("scenicData")).getScenicName());
			map.findViewById(R.id.mapmore).performClick();
			Host.run(300);
			// The next page adds two spots, so children and markers both go from 8 to 10.
			assertEquals(10, mapView.getChildCount());
			assertEquals(10, markers.size());
			assertTrue(texts(map).contains("|香山公园|恭王府|"));
		}
	}

	/** 旅游卡标签：城市里一卡通免费和打折的景点；没有时说明 */
	@Test
	public void travelCardTabListsFreeAndDiscountSpots() throws Exception {
		MainScenicActivity host = Scenic.tabs();
		open(tab(host, MainScenicActivity.TAB_CURRENTLY));
		Host.run(300);
		((RadioButton) host.findViewById(R.id.radio_travelCard)).setChecked(true);
		// Built with a controller so the city result can be delivered between pause and resume
		// below.
		ActivityController<TravelCardActivity> c = Robolectric.buildActivity(TravelCardActivity.class,
				tab(host, MainScenicActivity.TAB_TRAVELCARD)).setup();
		TravelCardActivity card = c.get();
		Host.run(300);
		// The whole content is compared, so any spot that is neither free nor discounted, such as
		// 故宫, must be left out.
		assertEquals("北京|其他城市|天坛|北京市东城区天坛路甲1号|颐和园|北京市海淀区新建宫门路19号|景山公园|北京市西城区景山西街44号|",
				texts(card.findViewById(android.R.id.content)));
		ListView list = (ListView) card.findViewById(R.id.my_city_scenic_listview);
		// Row 2 is 景山公园; the badge shows for it as well as for free spots.
		assertEquals(View.VISIBLE, list.getChildAt(2).findViewById(R.id.free_card).getVisibility());

		card.findViewById(R.id.more_city).performClick();
		Intent pick = next(card);
		// Stands in for the picker's answer with 上海's city id and name, so no picker screen is
		// needed.
		Intent shanghai = new Intent().putExtra("cityId", "310").putExtra("cityName", "上海市");
		c.pause();
		shadowOf(card).receiveResult(pick, Activity.RESULT_OK, shanghai);
		c.resume();
		Host.run(300);
		// Only the header remains after the reload, and a toast says there are no offers.
		assertEquals("上海|其他城市|", texts(card.findViewById(android.R.id.content)));
		assertEquals("暂无优惠景点！", Scenic.toast());
	}

	/** 我的收藏 → 我的下载 里点下载好的景点：景点标签打开在那个景点的城市，之后仍能换城市 */
	@Test
	public void downloadedSpotOpensTheTabsOnItsCity() throws Exception {
		// The current city is set apart from the downloaded spot's city so the test can tell which
		// one the tabs open on.
		GlobalStatic.cityname = "杭州";
		DownInfoData gugong = new DownInfoData();
		gugong.setResource_name("故宫");
		gugong.setScenicId("101");
		gugong.setCityId("110");
		gugong.setCityname("北京");
		// Recorded as a finished scenic download, so it is listed under 我的下载.
		new DownListBiz(RuntimeEnvironment.getApplication()).insert(gugong, DownListBiz.scenic_Type, DownListBiz.done);
		GlobalStatic.temp_intent = "wdep";
		MyTabActivity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyTabActivity.class));
		((RadioButton) mine.findViewById(R.id.radio_myDown)).setChecked(true);
		DownListActivity downs = open(tab(mine, MyTabActivity.TAB_DOWN));
		SceneryDownListActivity spots = open(tab(downs, DownListActivity.TAB_HOME));
		TextView row = (TextView) spots.findViewById(R.id.downs_name);
		assertEquals("故宫", row.getText());
		((View) row.getParent()).performClick();

		// The row click starts MainScenicActivity, and its current-city tab is then built from
		// that host.
		MainScenicActivity host = open(next(spots));
		ActivityController<CurrentlyCityActivity> c = Robolectric.buildActivity(CurrentlyCityActivity.class,
				tab(host, MainScenicActivity.TAB_CURRENTLY)).setup();
		CurrentlyCityActivity city = c.get();
		Host.run(300);
		// The list opens on 北京, the downloaded spot's city, even though GlobalStatic.cityname is
		// 杭州.
		assertTrue(texts(city), texts(city).contains("北京|其他城市|故宫|"));

		city.findViewById(R.id.more_city).performClick();
		c.pause();
		// A later city pick still replaces the city that came from the download.
		shadowOf(city).receiveResult(next(city), Activity.RESULT_OK, new Intent().putExtra("cityId", "330").putExtra("cityName", "杭州"));
		c.resume();
		Host.run(300);
		assertTrue(texts(city), texts(city).contains("杭州|其他城市|灵隐寺|"));
	}

	/** 应用里没有入口的画面，按各自的 intent 打开：某省的城市表、某城市的景点表、讲解画面 */
	@Test
	public void screensOpenedByTheirIntents() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Opened with a province id and name, as the province screen would send.
		CityListActivity cities = open(new Intent(app, CityListActivity.class).putExtra("provinceId", "5").putExtra("provinceName", "浙江"));
		Host.run(0);
		assertEquals("浙江|杭州|宁波|绍兴|", texts(cities.findViewById(android.R.id.content)));
		ListView list = (ListView) cities.findViewById(R.id.city_listview);
		// Child 1 is 宁波: the province title is outside the list, whose rows are 杭州, 宁波, 绍兴.
		list.performItemClick(list.getChildAt(1), 1, 1);
		// Picking a city returns RESULT_OK with the name in the cityName extra.
		assertEquals(Activity.RESULT_OK, shadowOf(cities).getResultCode());
		assertEquals("宁波", shadowOf(cities).getResultIntent().getStringExtra("cityName"));

		OtherScenicListActivity spots = open(new Intent(app, OtherScenicListActivity.class).putExtra("cityId", "330").putExtra("cityName", "杭州"));
		Host.run(300);
		assertEquals("杭州|灵隐寺|杭州市西湖区灵隐路法云弄1号|", texts(spots.findViewById(android.R.id.content)));
		list = (ListView) spots.findViewById(R.id.my_city_scenic_listview);
		// Tapping a spot starts the detail screen with the spot in the scenicData extra.
		list.performItemClick(list.getChildAt(0), 0, 0);
		assertEquals("灵隐寺", ((ScenicData) next(spots).getSerializableExtra("scenicData")).getScenicName());

		// Opened with no extras, the audio screen stays open.
		assertFalse(open(new Intent(app, DetailAudioScenicActivity.class)).isFinishing());
	}
}

