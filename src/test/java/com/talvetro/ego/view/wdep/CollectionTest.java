/*
 * Robolectric tests for the "my collection" screens: a two-tab host (info and downloads), the
 * login that turns the info tab into the user's ticket orders, and the download lists for scenery,
 * guides and tracks. Each test seeds records through the app's own data classes or the order
 * service, builds activities directly, drives their views, and checks toasts, row texts and
 * started intents. setUp resets the static registries and flags these screens share, so one test's
 * tasks or login cannot leak into the next. The helpers tab and intent build the activity a tab
 * would host from that tab's own content intent.
 */
package com.talvetro.ego.view.wdep;

import static com.talvetro.ego.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.Down;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.MainGridViewData;
import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.model.wdep.DownInfoData;
import com.talvetro.ego.util.DownManagerUtil;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.util.track.TrackUtil;
import com.talvetro.ego.view.MainActivity;
import com.talvetro.ego.view.MyTabActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.guide.GuideActivity;
import com.talvetro.ego.view.guide.GuideTest;
import com.talvetro.ego.view.order.LoginActivity;
import com.talvetro.ego.view.order.ScenicOrderListActivity;
import com.talvetro.ego.view.scenic.MainScenicActivity;
import com.talvetro.ego.view.track.MainMenuActivity;

import java.util.List;

/** 我的收藏：两个标签，我的信息与我的下载 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTest {
	/**
	 * Application context from Robolectric, used to open the download and guide databases the
	 * screens read.
	 */
	private Context app = RuntimeEnvironment.getApplication();

	/**
	 * Runs before every test; all the fields below are statics shared by activities and utilities,
	 * so they keep their values between tests unless reset here.
	 */
	@Before
	public void setUp() {
		Host.device();
		// Forced online so list activities take the network path;
		// offlineFirstVisitListsAndResumesOnceOnline flips it for its first visit.
		StartEgo.mIsNetworkAvailable = true;
		GlobalStatic.temp_intent = "";
		// With no stored login, the info tab hosts LoginActivity, which the first test asserts.
		GlobalStatic.menu_orderUsername = GlobalStatic.menu_orderPassword = GlobalStatic.menu_orderUserId = null;
		// Download tasks are looked up by resource name (for example listTask.get of the scenic
		// name), so a leftover entry from an earlier test would be found instead of a new one.
		DownManagerUtil.listTask.clear();
		DownManagerUtil.nameList.clear();
		Down.url.clear();
		Utils.listTask.clear();
		Utils.liststr.clear();
		Utils.listrow.clear();
		TrackUtil.map.clear();
		TrackUtil.listTask.clear();
		// The three list activities' upload flags are set back to true so every test starts each
		// list from the same state.
		SceneryDownListActivity.sceneryUpload = true;
		StrategyDownListActivity.strategyUpload = true;
		TrackDownListActivity.trackUpload = true;
	}

	/** 标签页按当前标签设的 intent 建出来（只走 onCreate，不空转主线程） */
	static Activity tab(TabActivity host, String tag) throws Exception {
		// Changes the host's current tab as a side effect, then loads the hosted class by name;
		// asSubclass throws ClassCastException if the intent names a non-Activity class.
		Intent i = intent(host, tag);
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).create().get();
	}

	/**
	 * Selecting the tab first matters: the shadow reports the content intent of the current tab
	 * spec only.
	 */
	static Intent intent(TabActivity host, String tag) {
		host.getTabHost().setCurrentTabByTag(tag);
		// The inner shadowOf wraps the TabHost to reach its current TabSpec; the outer one wraps
		// that spec to read the intent it was given.
		return shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
	}


	/** 首页“我的收藏”：两个标签；没人登录时信息页是订票登录，登录后接着打开，信息页是该用户的门票订单 */
	@Test
	public void collectionTileOpensItsTabsAndTheLoginLeadsToTheOrders() throws Exception {
		// Creates an order for user "1" through the order service; the returned code is what the
		// orders list must show after login.
		ScenicOrder order = new ScenicOrder();
		order.setScenicId("101");
		order.setUserId("1");
		order.setTime("2012-06-01");
		order.setTakeUserName("小明");
		order.setTakePhoneNumber("13800138000");
		order.setTicketTypeId("1");
		order.setCount("2");
		order.setPaywayId("1");
		String code = XmlUtil.doAddOrder(order).getOrderCode();

		// Opens the home grid and clicks each tile whose name matches "我的收藏"; the click starts
		// MyTabActivity, whose intent is picked up next.
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("我的收藏".equals(((MainGridViewData) grid.getAdapter().getItem(i)).getGridViewName()))
				grid.performItemClick(null, i, i);
		// setup runs the full create/start/resume, unlike tab(), so the radio buttons are live and
		// switch tabs.
		MyTabActivity mine = Robolectric.buildActivity(MyTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		((RadioButton) mine.findViewById(R.id.radio_myDown)).setChecked(true);
		assertEquals(MyTabActivity.TAB_DOWN, mine.getTabHost().getCurrentTabTag());
		((RadioButton) mine.findViewById(R.id.radio_myInfo)).setChecked(true);
		assertEquals(MyTabActivity.TAB_INFO, mine.getTabHost().getCurrentTabTag());
		// With no login globals set, the info tab's intent names LoginActivity.
		Activity login = tab(mine, MyTabActivity.TAB_INFO);
		assertTrue(login instanceof LoginActivity);
		((EditText) login.findViewById(R.id.etUserName)).setText("10000001");
		((EditText) login.findViewById(R.id.etPassword)).setText("abc123");
		// A successful login is expected to finish the login screen and start a new MyTabActivity,
		// both checked below.
		login.findViewById(R.id.menu_login).performClick();
		Host.run(1000);
		assertTrue(login.isFinishing());
		// A fresh MyTabActivity built from the login's started intent; its info tab now hosts
		// ScenicOrderListActivity instead of the login.
		mine = Robolectric.buildActivity(MyTabActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		// Built with setup rather than tab() so the list's loading runs, then Host.run gives it
		// time before the rows are read.
		Activity orders = Robolectric.buildActivity(ScenicOrderListActivity.class, intent(mine, MyTabActivity.TAB_INFO)).setup().get();
		Host.run(1000);
		ListView list = (ListView) orders.findViewById(R.id.scenicOrderListView);
		// Exactly one row: the order created at the start of this test.
		assertEquals(1, list.getAdapter().getCount());
		// texts joins view texts with "|", so this checks the scenic name is followed directly by
		// the order code created above.
		assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("故宫|" + code + "|"));
	}

	/** 我的下载：景点、攻略、轨迹三页；未下完的第一次来时续下，行上有名字、百分比和进度条，点一下暂停、再点继续；下好的打开各自内容 */
	@Test
	public void downloadsResumeShowProgressPauseAndOpen() throws Exception {
		// Seeds a scenic record still downloading (with a URL to resume from) and one finished
		// record without a URL.
		DownListBiz records = new DownListBiz(app);
		DownInfoData gugong = new DownInfoData();
		gugong.setResource_name("故宫");
		gugong.setScenicId("101");
		gugong.setUrl("http://res.travelapp.example/zip/gugong.zip");
		records.insert(gugong, DownListBiz.scenic_Type, DownListBiz.undone);
		DownInfoData tiantan = new DownInfoData();
		tiantan.setResource_name("天坛");
		tiantan.setScenicId("102");
		records.insert(tiantan, DownListBiz.scenic_Type, DownListBiz.done);
		StrategyListBiz guides = new StrategyListBiz(app);
		// Guides keyed "0" and "2" are unfinished and "1" is finished; key "0" is checked in the
		// database after it completes.
		guides.addStrategy("0", "北京", "http://mobile.guide-service.example/guide/beijin.zip", DownListBiz.undone);
		guides.addStrategy("1", "桂林", "http://mobile.guide-service.example/guide/guilin.zip", DownListBiz.done);
		guides.addStrategy("2", "三亚", "http://mobile.guide-service.example/guide/sanya.zip", DownListBiz.undone);
		// Three track records sharing one URL: two unfinished, one finished.
		records.insert("西湖一日", DownListBiz.track_type, DownListBiz.undone, "http://mobile.travelguide.example/tracks/1.ego");
		records.insert("西湖夜游", DownListBiz.track_type, DownListBiz.done, "http://mobile.travelguide.example/tracks/1.ego");
		records.insert("西湖二日", DownListBiz.track_type, DownListBiz.undone, "http://mobile.travelguide.example/tracks/1.ego");

		GlobalStatic.temp_intent = "wdep";
		MyTabActivity mine = Robolectric.buildActivity(MyTabActivity.class, new Intent(app, MyTabActivity.class)).setup().get();
		// DownListActivity is itself a TabActivity, so tab() can build its three lists in turn.
		DownListActivity downs = (DownListActivity) tab(mine, MyTabActivity.TAB_DOWN);
		((RadioButton) downs.findViewById(R.id.radio_button2)).setChecked(true);
		assertEquals(DownListActivity.TAB_TRACK, downs.getTabHost().getCurrentTabTag());

		// 景点：故宫续下，天坛已下好
		Activity spots = tab(downs, DownListActivity.TAB_HOME);
		// Layout texts in order: downloading header, its rows, done header, its rows.
		assertEquals("正在下载|故宫|已下载|天坛|", texts(spots.findViewById(R.id.loadlayout)));
		ProgressBar bar = (ProgressBar) spots.findViewById(R.id.progressBar);
		TextView percent = (TextView) spots.findViewById(R.id.loading_size);
		// Each click on the bar toggles the task: first pause (and the task reports paused), then
		// continue.
		bar.performClick();
		assertEquals("暂停", ShadowToast.getTextOfLatestToast());
		assertTrue(DownManagerUtil.listTask.get("故宫").isPaused());
		bar.performClick();
		assertEquals("继续", ShadowToast.getTextOfLatestToast());
		// After this run the download has finished: completion toast, bar at 100 and "100%".
		Host.run(1500);
		assertEquals("故宫 下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals(100, bar.getProgress());
		assertEquals("100%", percent.getText().toString());
		// The bar's grandparent is the row; its parent being null means the row was detached from
		// the downloading section.
		assertNull(bar.getParent().getParent());
		// Rebuilding the list shows the just-finished scenic row first under the done header,
		// ahead of the older finished one.
		spots = tab(downs, DownListActivity.TAB_HOME);
		assertEquals("正在下载|已下载|故宫|天坛|", texts(spots.findViewById(R.id.loadlayout)));
		// findViewById returns the first lineLayout in the tree, which is the finished row of
		// scenicId "101"; it opens MainScenicActivity with downFlag 1.
		spots.findViewById(R.id.lineLayout).performClick();
		Intent open = shadowOf(spots).getNextStartedActivity();
		assertEquals(MainScenicActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("downFlag", 0));
		assertEquals("101", open.getStringExtra("downGoToScenicId"));

		// 攻略：北京、三亚续下，桂林已下好；每行暂停、继续自己的下载
		Activity books = tab(downs, DownListActivity.TAB_MES);
		// Child 0 is the downloading header, children 1 and 2 are the two unfinished guides.
		ViewGroup rows = (ViewGroup) books.findViewById(R.id.loadlayout);
		assertEquals("正在下载|北京|三亚|已下载|桂林|", texts(rows));
		View row = rows.getChildAt(1);
		bar = (ProgressBar) row.findViewById(R.id.progressBar);
		// Pausing row 1 then row 2 and resuming each shows every row toggles only its own
		// download.
		row.performClick();
		assertEquals("暂停下载！", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(2).performClick();
		assertEquals("暂停下载！", ShadowToast.getTextOfLatestToast());
		row.performClick();
		assertEquals("继续下载！", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(2).performClick();
		assertEquals("继续下载！", ShadowToast.getTextOfLatestToast());
		// Once finished, row 1 is detached and guide "0" is stored as done.
		Host.run(1500);
		assertEquals(100, bar.getProgress());
		assertNull(row.getParent());
		assertEquals(1, guides.getStrategyItemes("0", DownListBiz.done).size());
		// The last child of the live layout is a finished guide row; opening it starts
		// GuideActivity in mode 2.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		open = shadowOf(books).getNextStartedActivity();
		assertEquals(GuideActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(2, open.getIntExtra("mode", 0));

		// 轨迹：西湖一日、西湖二日续下，西湖夜游已下好；每行暂停、继续自己的下载
		Activity tracks = tab(downs, DownListActivity.TAB_TRACK);
		// Same layout order as the guides: header, the two unfinished tracks, header, the finished
		// one.
		rows = (ViewGroup) tracks.findViewById(R.id.loadlayout);
		assertEquals("正在下载|西湖一日|西湖二日|已下载|西湖夜游|", texts(rows));
		row = rows.getChildAt(1);
		bar = (ProgressBar) row.findViewById(R.id.progressBar);
		percent = (TextView) row.findViewById(R.id.loading_size);
		// Each track row toggles its own task, as with guides.
		row.performClick();
		assertEquals("暂停下载！", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(2).performClick();
		assertEquals("暂停下载！", ShadowToast.getTextOfLatestToast());
		row.performClick();
		assertEquals("继续下载！", ShadowToast.getTextOfLatestToast());
		rows.getChildAt(2).performClick();
		assertEquals("继续下载！", ShadowToast.getTextOfLatestToast());
		// After the run the first row's text and bar reach 100.
		Host.run(1500);
		assertEquals("100%", percent.getText().toString());
		assertEquals(100, bar.getProgress());
		// The last finished track row opens MainMenuActivity with position 1.
		rows.getChildAt(rows.getChildCount() - 1).performClick();
		open = shadowOf(tracks).getNextStartedActivity();
		assertEquals(MainMenuActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("position", 0));
	}

	/** 没有网络时第一次来：未下完的列出来、不下载，提示无网络；网络回来后再来接着下完 */
	@Test
	public void offlineFirstVisitListsAndResumesOnceOnline() throws Exception {
		DownInfoData gugong = new DownInfoData();
		gugong.setResource_name("故宫");
		gugong.setScenicId("101");
		gugong.setUrl("http://res.travelapp.example/zip/gugong.zip");
		// One unfinished scenic record with a URL, the only item the list should show.
		new DownListBiz(app).insert(gugong, DownListBiz.scenic_Type, DownListBiz.undone);
		// Offline on the first visit: the list shows the record under downloading but toasts
		// no_network instead of starting a download.
		StartEgo.mIsNetworkAvailable = false;
		Intent i = new Intent(app, SceneryDownListActivity.class);
		Activity spots = Robolectric.buildActivity(SceneryDownListActivity.class, i).create().get();
		assertEquals(app.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());
		assertEquals("正在下载|故宫|已下载|", texts(spots.findViewById(R.id.loadlayout)));
		StartEgo.mIsNetworkAvailable = true;
		// Back online; the run lets pending main-thread work settle before the second visit.
		Host.run(500);
		// The list collects tasks while hold() is in effect; the finally resets
		// ShadowPausedAsyncTask's executor override whether or not the asserts pass.
		List<Runnable> held = GuideTest.hold();
		try {
			spots = Robolectric.buildActivity(SceneryDownListActivity.class, i).create().get();
			// The second visit still lists the record as downloading.
			assertEquals("正在下载|故宫|已下载|", texts(spots.findViewById(R.id.loadlayout)));
			// Starts the first held runnable on a plain thread so the resumed download runs off
			// the main looper.
			new Thread(held.remove(0)).start();
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		Host.run(1500);
		// No unfinished scenic records remain: the resumed download completed and its record was
		// marked done.
		assertEquals(0, new DownListBiz(app).getItemes(DownListBiz.scenic_Type, DownListBiz.undone, "").size());
	}
}
