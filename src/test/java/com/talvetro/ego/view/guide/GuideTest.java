/*
 * End-to-end tests of the guide module: the four-tab host, the shelf of built-in and per-province
 * guides, detail pages, downloads behind a WiFi prompt, unzipping and reading, bookmarks,
 * deletion, font size, and following downloads in My Downloads. Much of the module keeps its state
 * in static fields of GuideDates, Utils, StrategyDownListActivity and MoreGuide, so setUp resets
 * them before opening GuideActivity. Every screen opened through open() is tracked so that
 * tearDown can destroy it. Helpers wait for background work by calling Host.run(100) up to 50
 * times, about five seconds, and stop as soon as their condition holds.
 */
package com.talvetro.ego.view.guide;

import static com.talvetro.ego.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.db.guide.BookMarkerDbAdapter;
import com.talvetro.ego.db.guide.EbookPagesDbAdapter;
import com.talvetro.ego.db.guide.LibraryDbAdapter;
import com.talvetro.ego.db.wdep.DownListBiz;
import com.talvetro.ego.db.wdep.StrategyListBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.util.guide.GuideDates;
import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.MyTabActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.wdep.DownListActivity;
import com.talvetro.ego.view.wdep.StrategyDownListActivity;

@RunWith(RobolectricTestRunner.class)
public class GuideTest {

	/**
	 * Exact message the detail page shows before a download; ask() compares against it.
	 */
	static final String WIFI = "为了节省您的流量,使您的体验更好,强烈建议使用WiFi下载！";
	GuideActivity host;
	/**
	 * Controllers in opening order; tearDown walks the list backwards so later screens go before
	 * the ones that opened them.
	 */
	List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

	@Before
	public void setUp() {
		Host.device();
		// Guides and covers are saved under this base; later checks look in its guide and temp
		// folders.
		GlobalStatic.baseSaveUrl = "/sdcard/ego";
		StartEgo.mIsNetworkAvailable = true;
		// One test sets this static flag to true, so it is put back to false for the rest.
		StrategyDownListActivity.strategyUpload = false;
		// 14 is the smallest size on the font bar; a test raises it to 20, so it is reset here.
		MoreGuide.textsize = 14;
		GuideDates.isGuide = false;
		GuideDates.guides.clear();
		// These static maps are keyed by guide position; leftovers would make the
		// GuideDates.url.get(...) checks depend on test order.
		for (java.util.HashMap<Integer, String> m : new java.util.HashMap[] { GuideDates.url, GuideDates.times, GuideDates.contents,
				GuideDates.downloads, GuideDates.downloadsizes, GuideDates.zipfile1, GuideDates.strategyIds, GuideDates.guidennames })
			m.clear();
		Utils.listbutton.clear();
		Utils.listrow.clear();
		Utils.listsize.clear();
		Utils.listPb.clear();
		// download() waits for Utils.listTask to empty, so entries left by another test would end
		// that wait wrongly.
		Utils.listTask.clear();
		Utils.liststr.clear();
		Utils.librarys.clear();
		Utils.bookmarkers.clear();
		// mode 1 goes in as an extra; tab(n) later reads the intents held by this host's tabs.
		host = open(new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("mode", 1));
	}

	@After
	public void tearDown() {
		// Exceptions from closing an already closed or half-built screen are swallowed, so one
		// failure does not stop the rest.
		for (int i = opened.size() - 1; i >= 0; i--)
			try {
				opened.get(i).pause().stop().destroy();
			} catch (RuntimeException e) {
			}
	}

	@SuppressWarnings("unchecked")
	<T extends Activity> T open(Intent i) {
		try {
			// The class comes from the intent's component, so any started intent can be opened;
			// the controller is recorded before setup, so it is torn down even if setup throws.
			ActivityController<?> c = Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i);
			opened.add(c);
			return (T) c.setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** 攻略画面第 n 个标签设定的 intent */
	Intent tab(int n) {
		// Index 0 to 3 maps to tags layout1, layout2, layout4 and layout5; no layout3 tab is
		// looked up.
		return shadowOf(shadowOf(host.getTabHost()).getSpecByTag(new String[] { "layout1", "layout2", "layout4", "layout5" }[n]))
				.getContentAsIntent();
	}



	static void click(GridView g, int i) {
		// A real item view from the adapter is passed, since the click listener may read its
		// children.
		g.performItemClick(g.getAdapter().getView(i, null, g), i, i);
	}

	static void positive() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Host.run(0) lets the work posted by the click run before the caller goes on.
		Host.run(0);
	}

	/** 书架第 row 行（九本内置攻略每行三本）第 i 本，点开后等详情取到 */
	BookSheilfMainActivity detail(int row, int i) {
		BookSheilfMainActivity shelf = open(tab(0));
		// Each shelf row is a child of scr_lin with its own grid; with nine built-ins three to a
		// row, detail(2, 2) opens the ninth.
		GridView g = (GridView) ((ViewGroup) shelf.findViewById(R.id.scr_lin)).getChildAt(row).findViewById(R.id.catalogue);
		click(g, i);
		// guide_text exists only once the detail view has replaced the shelf, so it marks the
		// details as loaded.
		until(shelf, R.id.guide_text);
		return shelf;
	}

	/** 等工作线程（最多 5 秒）直到画面上有这个视图 */
	static void until(Activity a, int id) {
		// After 50 steps the loop gives up silently and the caller's assertion reports the
		// failure.
		for (int n = 0; n < 50 && a.findViewById(id) == null; n++)
			Host.run(100);
	}

	/** 等工作线程（最多 5 秒）直到文件在 */
	static void until(File f) {
		for (int n = 0; n < 50 && !f.exists(); n++)
			Host.run(100);
	}

	/** 详情页点下载，答应 WiFi 提问 */
	static void ask(Activity shelf) {
		shelf.findViewById(R.id.loading).performClick();
		// The download must stop at the WiFi question first; positive() answers it.
		assertEquals(WIFI, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		positive();
	}

	/** 下载并等它下完（最多 5 秒） */
	static void download(Activity shelf) {
		ask(shelf);
		assertEquals("已添加到我的收藏->我的下载！", ShadowToast.getTextOfLatestToast());
		// Ends when no download task is left; one that never ends leaves the loop after about five
		// seconds.
		for (int n = 0; n < 50 && !Utils.listTask.isEmpty(); n++)
			Host.run(100);
	}

	/** 打开攻略：四个标签；建好攻略目录，登记到 GuideDates */
	@Test
	public void guideOpensOnFourTabs() {
		assertEquals(BookSheilfMainActivity.class.getName(), tab(0).getComponent().getClassName());
		assertEquals(LibraryActivity.class.getName(), tab(1).getComponent().getClassName());
		assertEquals(BookMarkerActivity.class.getName(), tab(2).getComponent().getClassName());
		assertEquals(MoreGuide.class.getName(), tab(3).getComponent().getClassName());
		// The first tab is shown, the guide folder exists under the base, and the host registered
		// itself first in GuideDates.guides.
		assertEquals(0, host.getTabHost().getCurrentTab());
		assertTrue(new File("/sdcard/ego/guide").isDirectory());
		assertEquals(host, GuideDates.guides.get(0));
	}

	/** 内置攻略的详情：大小、更新日期、下载次数、介绍从服务器取来 */
	@Test
	public void builtInGuideShowsItsDetails() {
		BookSheilfMainActivity shelf = open(tab(0));
		LinearLayout rows = (LinearLayout) shelf.findViewById(R.id.scr_lin);
		// Nine built-in guides fill three rows of three.
		assertEquals(3, rows.getChildCount());
		GridView g = (GridView) rows.getChildAt(0).findViewById(R.id.catalogue);
		assertEquals(3, g.getAdapter().getCount());
		assertEquals("2012-05-01更新", ((TextView) g.getAdapter().getView(0, null, g).findViewById(R.id.update_time)).getText());
		shelf = detail(0, 0);
		// texts joins the visible texts with |; the detail shows name, update date, size, download
		// count and the introduction from the server.
		assertEquals("北京|2012-04-01更新|0.1M|120|千年古都，长城、故宫、天坛。\n        吃住行玩一册在手。|", texts(shelf));
		assertEquals("http://mobile.guide-service.example/guide/beijin.zip", GuideDates.url.get(0));
		// Back returns from the detail to the three shelf rows.
		shelf.findViewById(R.id.back).performClick();
		assertEquals(3, ((ViewGroup) shelf.findViewById(R.id.scr_lin)).getChildCount());
		// 没有网络时只提示
		shadowOf((ConnectivityManager) shelf.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network a cover click only toasts and the shelf stays.
		click((GridView) shelf.findViewById(R.id.catalogue), 1);
		assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
		assertTrue(shelf.findViewById(R.id.scr_lin) != null);
	}

	ListView provinces(BookSheilfMainActivity shelf) {
		shelf.findViewById(R.id.sback).performClick();
		// The province list sits in the dialog that the sback button opens.
		return (ListView) ShadowAlertDialog.getLatestAlertDialog().getWindow().findViewById(R.id.guide_provinces_list);
	}

	/** 省份表里选第 i 项，等 200 毫秒后的加载 */
	static void pick(ListView list, int i) {
		list.performItemClick(null, i, i);
		// The choice starts loading after 200 ms on the main looper, so the looper is moved on
		// first and the fetch then gets 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		Host.run(300);
	}

	BookSheilfMainActivity zhejiang() {
		BookSheilfMainActivity shelf = open(tab(0));
		// Position 5 is Zhejiang in the list that starts with the main catalogue, as
		// provinceShelfShowsItsGuides checks.
		pick(provinces(shelf), 5);
		return shelf;
	}

	/** 省份表选出省份：取下该省的攻略存起来，书架按三本一行显示其封面；“主目录”回到九本内置攻略 */
	@Test
	public void provinceShelfShowsItsGuides() {
		BookSheilfMainActivity shelf = open(tab(0));
		ListView list = provinces(shelf);
		Host.run(0);
		assertTrue(texts(list), texts(list).startsWith("主目录|北京|上海|天津|重庆|浙江|"));
		pick(list, 5);
		LinearLayout rows = (LinearLayout) shelf.findViewById(R.id.scr_lin);
		assertEquals("浙江", ((TextView) shelf.findViewById(R.id.btitle)).getText());
		assertEquals(3, rows.getChildCount());
		GridView g = (GridView) rows.getChildAt(0).findViewById(R.id.catalogue);
		assertEquals(2, g.getAdapter().getCount());
		View cover = g.getAdapter().getView(0, null, g);
		assertEquals("2012-05-20更新", ((TextView) cover.findViewById(R.id.update_time)).getText());
		// The cover is drawn and also saved as temp/10; until waits for that file.
		assertTrue(((ImageView) cover.findViewById(R.id.menu_icon)).getDrawable() != null);
		until(new File("/sdcard/ego/temp/10"));
		assertTrue(new File("/sdcard/ego/temp/10").exists());
		// 只取更新过的：服务器上没有更新时本地的仍显示
		provinces(shelf).performItemClick(null, 0, 0);
		assertEquals(3, ((GridView) rows.getChildAt(2).findViewById(R.id.catalogue)).getAdapter().getCount());
		// Choosing Zhejiang again still shows its two stored guides although the server has
		// nothing newer.
		pick(provinces(shelf), 5);
		assertEquals(2, ((GridView) rows.getChildAt(0).findViewById(R.id.catalogue)).getAdapter().getCount());
		// 存下的封面文件没了：重新取网上的封面并存回
		assertTrue(new File("/sdcard/ego/temp/10").delete());
		g = (GridView) rows.getChildAt(0).findViewById(R.id.catalogue);
		g.getAdapter().getView(0, null, g);
		until(new File("/sdcard/ego/temp/10"));
		assertTrue(new File("/sdcard/ego/temp/10").exists());
	}

	/** 省份攻略的详情；下载后书库里是它自己的封面 */
	@Test
	public void provinceGuideShowsItsDetails() {
		BookSheilfMainActivity shelf = zhejiang();
		click((GridView) shelf.findViewById(R.id.catalogue), 0);
		until(shelf, R.id.guide_text);
		assertEquals("杭州|杭州|2012-05-20更新|0.1M|12|上有天堂，下有苏杭。西湖十景一日游。|", texts(shelf));
		// Province guides are stored from position 9 on, after the nine built-ins, so Hangzhou's
		// URL sits at 9.
		assertEquals("http://mobile.guide-service.example/guide/hangzhou.zip", GuideDates.url.get(9));
		// 下载后书库里的封面是它自己的（temp/10），不是最后画出的绍兴的
		download(shelf);
		LibraryDbAdapter lib = new LibraryDbAdapter(shelf).open();
		Cursor c = lib.getLibrary(9);
		// Column 5 of the library row is the cover path; it must be this guide's own file, not the
		// Shaoxing cover drawn last.
		assertEquals("/sdcard/ego/temp/10", c.getString(5));
		c.close();
		lib.close();
	}

	/** 下载攻略：WiFi 提问后下载，记入书库和已下载，按钮显示已下载；第七个下载被拒 */
	@Test
	public void guideDownloadsAfterTheWifiQuestion() {
		BookSheilfMainActivity shelf = detail(0, 0);
		download(shelf);
		// The download count shown moves from 120 to 121.
		assertEquals("121", ((TextView) shelf.findViewById(R.id.guide_downloads)).getText());
		assertTrue(new File("/sdcard/ego/guide/beijin.zip").exists());
		ImageButton button = (ImageButton) shelf.findViewById(R.id.loading);
		// The button is disabled and shows the loaded drawable, so the same guide cannot be
		// fetched twice.
		assertFalse(button.isEnabled());
		assertEquals(R.drawable.guide_loaded, shadowOf(button.getBackground()).getCreatedFromResId());
		LibraryDbAdapter lib = new LibraryDbAdapter(shelf).open();
		Cursor c = lib.getLibrary(0);
		assertEquals("北京", c.getString(2));
		c.close();
		lib.close();
		StrategyListBiz records = new StrategyListBiz(shelf);
		// The record for guide 0 is now done and no undone copy remains.
		assertTrue(records.strategyExistDownRecord("0", DownListBiz.done));
		assertFalse(records.strategyExistDownRecord("0", DownListBiz.undone));
		assertTrue(Utils.listTask.isEmpty());

		// Six undone records together with the upload flag fill the six-download limit, so the
		// ninth guide's download is refused with a toast.
		for (int i = 1; i <= 6; i++)
			records.addStrategy(String.valueOf(i), GuideDates.strs[i], "http://mobile.guide-service.example/guide/x.zip", DownListBiz.undone);
		StrategyDownListActivity.strategyUpload = true;
		shelf = detail(2, 2);
		shelf.findViewById(R.id.loading).performClick();
		assertEquals("为了保证下载速度更快、更流畅，此软件只支持六个同时下载！", ShadowToast.getTextOfLatestToast());
	}

	ActivityController<?> controller(Activity a) {
		// Matches by identity, so a test can drive the lifecycle of a screen that open() created;
		// returns null when none matches.
		for (ActivityController<?> c : opened)
			if (c.get() == a)
				return c;
		return null;
	}

	/** 画面打开的下一个画面（等工作线程最多 5 秒） */
	<T extends Activity> T next(Activity a) {
		// peek does not consume the intent, so the loop only waits; getNextStartedActivity then
		// takes it and it is opened.
		for (int n = 0; n < 50 && shadowOf(a).peekNextStartedActivity() == null; n++)
			Host.run(100);
		return open(shadowOf(a).getNextStartedActivity());
	}

	/** 在阅读页上横划（dx<0 向后翻）或点一下（dx=0） */
	static void swipe(View v, int dx) {
		// All events share one down time; with dx=0 only down and up are sent, a tap, and
		// otherwise a move halfway and an up at x+dx make a horizontal swipe.
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		if (dx != 0)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
		Host.run(0);
	}

	static String page(TravelbookActivityThree reader) {
		// Reader position as chapter name then page of total, such as 封面 1/5.
		return ((TextView) reader.findViewById(R.id.travel_menuname)).getText() + " " + ((TextView) reader.findViewById(R.id.travel_pageid)).getText();
	}

	/** 下好北京攻略后点封面打开：解压、读入目录和各页；阅读页翻页、点按显示工具栏、目录跳转；回来时转到书库标签 */
	@Test
	public void downloadedGuideOpensFromTheShelf() {
		BookSheilfMainActivity shelf = detail(0, 0);
		download(shelf);
		shelf.findViewById(R.id.icon).performClick();
		TravelbookActivityThree reader = next(shelf);
		// Opening the guide unpacks the zip into guide/beijin and removes the archive.
		assertTrue(new File("/sdcard/ego/guide/beijin/beijin.xml").exists());
		assertFalse(new File("/sdcard/ego/guide/beijin.zip").exists());
		Host.run(0);
		assertEquals("封面 1/5", page(reader));
		assertEquals("北京", ((TextView) reader.findViewById(R.id.travel_title2)).getText());
		View pages = reader.findViewById(R.id.ScrollLayout);
		// The toolbar stays hidden until a tap shows it.
		assertEquals(View.GONE, reader.findViewById(R.id.guidebook_top2).getVisibility());
		swipe(pages, 0);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.guidebook_top2).getVisibility());
		// Each swipe of -200 moves one page forward: cover, then 2/5, then 3/5.
		swipe(pages, -200);
		assertEquals("解读 2/5", page(reader));
		swipe(pages, -200);
		assertEquals("景点 3/5", page(reader));
		// Child 2 of the scroll layout is the third page, the one shown as 3/5.
		TextView text = (TextView) ((ViewGroup) pages).getChildAt(2).findViewById(R.id.ebook_text);
		assertEquals("故宫位于北京中轴线的中心。\n    明清两代二十四位皇帝在此居住。", text.getText().toString());
		reader.findViewById(R.id.guide_ebook_menu2).performClick();
		ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.guide_travebookmenulist);
		assertEquals(3, menu.getAdapter().getCount());
		// The menu has three entries for five pages, so entry 2 lands on page 5.
		menu.performItemClick(null, 2, 2);
		assertEquals("美食 5/5", page(reader));
		controller(reader).pause().stop().destroy();
		// Closing the reader and restarting the shelf makes the host switch to tab 1, the library.
		controller(shelf).pause().stop().restart().start().resume();
		assertEquals(1, host.getTabHost().getCurrentTab());
	}

	/** 没有存储卡时攻略存在应用目录下，从书库标签仍能打开 */
	@Test
	public void downloadedGuideOpensFromTheLibraryWithoutCard() {
		// Without external storage the base moves into the app's data folder, and download and
		// unzip must follow it.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		GlobalStatic.baseSaveUrl = RuntimeEnvironment.getApplication().getApplicationInfo().dataDir + "/ego";
		download(detail(0, 0));
		assertTrue(new File(GlobalStatic.baseSaveUrl + "/guide/beijin.zip").exists());
		LibraryActivity library = open(tab(1));
		ListView list = (ListView) library.findViewById(R.id.lib);
		Host.run(0);
		assertEquals("北京|千年古都，长城、故宫、天坛。\n        吃住行玩一册在手。|", texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		TravelbookActivityThree reader = next(library);
		assertEquals("封面 1/5", page(reader));
		// page.png exists only after unpacking, so opening from the library extracted the archive
		// there.
		assertTrue(new File(GlobalStatic.baseSaveUrl + "/guide/beijin/page.png").exists());
	}

	/** 下好北京攻略，从详情的封面打开阅读页 */
	TravelbookActivityThree read() {
		BookSheilfMainActivity shelf = detail(0, 0);
		download(shelf);
		shelf.findViewById(R.id.icon).performClick();
		return next(shelf);
	}

	/** 书签：在第 3 页加书签，书签标签列出书名和时间，点它回到第 3 页；长按删除 */
	@Test
	public void bookmarkReopensItsPage() {
		TravelbookActivityThree reader = read();
		View pages = reader.findViewById(R.id.ScrollLayout);
		swipe(pages, -200);
		swipe(pages, -200);
		reader.findViewById(R.id.guide_ebook_shuqian2).performClick();
		assertEquals("你确定把此页添加为书签吗！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		positive();
		BookMarkerActivity marks = open(tab(2));
		ListView list = (ListView) marks.findViewById(R.id.guide_bookmarker_list);
		Calendar now = Calendar.getInstance();
		// Built as the list shows it: month counted from one, no zero padding, then a space before
		// the time.
		String day = now.get(Calendar.YEAR) + "-" + (now.get(Calendar.MONTH) + 1) + "-" + now.get(Calendar.DAY_OF_MONTH) + " ";
		Host.run(0);
		assertTrue(texts(list), texts(list).startsWith("北京|" + day));
		list.performItemClick(list.getChildAt(0), 0, 0);
		TravelbookActivityThree again = next(marks);
		Host.run(0);
		assertEquals("景点 3/5", page(again));

		// The long-click listener is called directly on the first row.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		assertEquals("你确定删除此书签吗！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		positive();
		assertEquals(0, list.getAdapter().getCount());
	}

	/** 删除下好的攻略：书库、文件、书签、目录和页、下载记录都删掉，提示删除成功 */
	@Test
	public void deletedGuideLeavesNothingBehind() {
		TravelbookActivityThree reader = read();
		reader.findViewById(R.id.guide_ebook_shuqian2).performClick();
		positive();
		LibraryActivity library = open(tab(1));
		ListView list = (ListView) library.findViewById(R.id.lib);
		Host.run(0);
		// 手指长按：只问删除，不打开攻略
		long t = SystemClock.uptimeMillis();
		int x = list.getWidth() / 2, y = list.getChildAt(0).getHeight() / 2;
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getTapTimeout() + ViewConfiguration.getLongPressTimeout() + 100));
		list.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		Host.run(300);
		assertEquals("你确定删除此攻略吗！", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(null, shadowOf(library).getNextStartedActivity());
		positive();
		// The toast comes after background work, so it is awaited for up to five seconds.
		for (int n = 0; n < 50 && !"删除成功！".equals(ShadowToast.getTextOfLatestToast()); n++)
			Host.run(100);
		assertEquals("删除成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0, list.getAdapter().getCount());
		// Folder, done record, stored pages for the title and bookmarks must all be gone.
		assertFalse(new File("/sdcard/ego/guide/beijin").exists());
		assertFalse(new StrategyListBiz(library).strategyExistDownRecord("0", DownListBiz.done));
		EbookPagesDbAdapter pagesDb = new EbookPagesDbAdapter(library).open();
		assertEquals(0, pagesDb.getEbookPages("北京").getCount());
		pagesDb.close();
		assertEquals(0, new BookMarkerDbAdapter(library).open().getBookMarkers().getCount());
		// 再开详情时可以重新下载
		assertTrue(detail(0, 0).findViewById(R.id.loading).isEnabled());
	}

	/** 阅读设置：字号 14~20 用于各页文字；系统帮助页；返回键回到列表 */
	@Test
	public void fontSizeAppliesToThePages() {
		MoreGuide more = open(tab(3));
		ListView list = (ListView) more.findViewById(R.id.province_list);
		Host.run(0);
		assertEquals("设置|系统帮助|", texts(list));
		list.performItemClick(list.getChildAt(0), 0, 0);
		SeekBar seek = (SeekBar) more.findViewById(R.id.guide_seek);
		// On a bar that starts at 14, progress 6 gives size 20; stopping the touch applies it.
		seek.setProgress(6);
		shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
		// getTextSize returns pixels, so 20 sp is multiplied by scaledDensity.
		assertEquals(20 * more.getResources().getDisplayMetrics().scaledDensity,
				((TextView) more.findViewById(R.id.guide_morecontest)).getTextSize(), 0.01);
		more.findViewById(R.id.guide_moreback).performClick();
		list = (ListView) more.findViewById(R.id.province_list);
		Host.run(0);
		list.performItemClick(list.getChildAt(1), 1, 1);
		assertTrue(more.findViewById(R.id.guide_systemhelpback) != null);
		// Back from the help page returns to the list and does not finish the activity.
		more.onKeyDown(KeyEvent.KEYCODE_BACK, null);
		assertTrue(more.findViewById(R.id.province_list) != null);
		assertFalse(more.isFinishing());

		// A reader opened later uses the same size, so the setting carries over to its pages.
		TravelbookActivityThree reader = read();
		TextView text = (TextView) ((ViewGroup) reader.findViewById(R.id.ScrollLayout)).getChildAt(2).findViewById(R.id.ebook_text);
		assertEquals(20 * more.getResources().getDisplayMetrics().scaledDensity, text.getTextSize(), 0.01);
	}

	/** 下载任务先不执行，由测试放行 */
	public static List<Runnable> hold() {
		final List<Runnable> held = new ArrayList<Runnable>();
		// Tasks given to the paused AsyncTask executor land in held rather than running, so the
		// test decides when each runs; the caller must reset it with overrideExecutor(null).
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				held.add(r);
			}
		});
		return held;
	}

	/** 我的收藏 → 我的下载 → 攻略 */
	StrategyDownListActivity downloads() {
		GlobalStatic.temp_intent = "wdep";
		MyTabActivity mine = open(new Intent(RuntimeEnvironment.getApplication(), MyTabActivity.class));
		// Collections, then its download tab, then the guide tab, each opened from the intent held
		// by its tab spec.
		DownListActivity downs = open(shadowOf(shadowOf(mine.getTabHost()).getSpecByTag(MyTabActivity.TAB_DOWN))
				.getContentAsIntent());
		return open(shadowOf(shadowOf(downs.getTabHost()).getSpecByTag(DownListActivity.TAB_MES)).getContentAsIntent());
	}

	/** 我的下载里跟踪攻略下载：进度行，点一下暂停、再点继续，下完进书库；再进来时正下载的只列一次；已下载的点开攻略的书库标签 */
	@Test
	public void guideDownloadIsFollowedPausedAndResumed() {
		List<Runnable> held = hold();
		try {
			StrategyDownListActivity.strategyUpload = true;
			// With no downloads only the two headings are listed.
			assertEquals("正在下载|已下载|", texts(downloads().findViewById(R.id.loadlayout)));
			ask(detail(0, 0));
			StrategyDownListActivity list = downloads();
			// Rows are tagged with the guide id as text; 0 is the first built-in.
			View row = list.findViewById(R.id.loadlayout).findViewWithTag("0");
			assertEquals("北京", ((TextView) row.findViewById(R.id.loading_name)).getText());
			// A click on an active row pauses it; the held task then runs on a real thread so
			// progress can arrive while Host.run drives the main looper.
			row.performClick();
			assertEquals("暂停下载！", ShadowToast.getTextOfLatestToast());
			new Thread(held.remove(0)).start();
			for (int n = 0; n < 50 && ((ProgressBar) row.findViewById(R.id.progressBar)).getProgress() == 0; n++)
				Host.run(100);
			assertTrue(new StrategyListBiz(list).strategyExistDownRecord("0", DownListBiz.undone));
			// Reopening lists the row once and submits no new task, so held stays empty.
			View again = downloads().findViewById(R.id.loadlayout);
			assertEquals("正在下载|北京|已下载|", texts(again));
			assertTrue(held.isEmpty());
			assertTrue(((ProgressBar) row.findViewById(R.id.progressBar)).getProgress() > 0);
			// A second click resumes, and the loop waits until the row leaves the in-progress
			// section.
			row.performClick();
			assertEquals("继续下载！", ShadowToast.getTextOfLatestToast());
			for (int n = 0; n < 50 && again.findViewWithTag("0") != null; n++)
				Host.run(100);
			assertEquals("正在下载|已下载|", texts(again));
			assertTrue(new StrategyListBiz(list).strategyExistDownRecord("0", DownListBiz.done));
		} finally {
			// The default executor is always restored, so later tests run their tasks normally.
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		StrategyDownListActivity list = downloads();
		TextView done = (TextView) list.findViewById(R.id.downs_name);
		assertEquals("北京", done.getText());
		((View) done.getParent()).performClick();
		// A finished row opens the guide host on the library tab.
		GuideActivity guide = next(list);
		assertEquals(1, guide.getTabHost().getCurrentTab());
	}

	/** 上次没下完的攻略：进我的下载时接着下 */
	@Test
	public void unfinishedGuideDownloadResumes() {
		// An undone record plus the upload flag makes entering My Downloads restart that download
		// and clear the flag.
		new StrategyListBiz(host).addStrategy("9", "杭州", "http://mobile.guide-service.example/guide/hangzhou.zip", DownListBiz.undone);
		StrategyDownListActivity.strategyUpload = true;
		List<Runnable> held = hold();
		try {
			StrategyDownListActivity list = downloads();
			assertEquals("杭州", ((TextView) list.findViewById(R.id.loadlayout).findViewWithTag("9").findViewById(R.id.loading_name)).getText());
			assertFalse(StrategyDownListActivity.strategyUpload);
			// Here the held task runs on the test thread itself.
			held.get(0).run();
			Host.run(300);
		} finally {
			ShadowPausedAsyncTask.overrideExecutor(null);
		}
		assertTrue(new StrategyListBiz(host).strategyExistDownRecord("9", DownListBiz.done));
		assertTrue(new File("/sdcard/ego/guide/hangzhou.zip").exists());
		LibraryActivity library = open(tab(1));
		Host.run(0);
		assertTrue(texts(library), texts(library).contains("|杭州|"));
	}

	/** 应用里没有入口的画面：旧书架和旧阅读页、第二种阅读页、下载列表；下载完成（失败）的广播让按钮可再下 */
	@Test
	public void screensOpenedByTheirIntents() {
		BookSheilfActivity old = open(new Intent(host, BookSheilfActivity.class));
		click((GridView) old.findViewById(R.id.catalogue), 0);
		assertTrue(texts(old), texts(old).contains("北京|2012-04-01|千年古都"));
		download(old);
		old.findViewById(R.id.icon).performClick();
		TravelbookActivity reader = next(old);
		assertEquals("北京", ((TextView) reader.findViewById(R.id.travel_title)).getText());
		// This older reader shows a single page view.
		assertEquals(1, ((ViewGroup) reader.findViewById(R.id.ebook)).getChildCount());

		TravelbookActivityTwo two = open(new Intent(host, TravelbookActivityTwo.class).putExtra("title", "北京").putExtra("position", 0).putExtra("pageid", 0));
		Host.run(300);
		assertEquals("北京", ((TextView) two.findViewById(R.id.travel_title1)).getText());
		assertEquals(1, ((ViewGroup) two.findViewById(R.id.ebook1)).getChildCount());
		ActivityController<?> loads = controller(open(new Intent(host, LoadingListActivity.class)));
		loads.pause().stop().destroy();
		assertTrue(loads.get().isDestroyed());

		// Exactly one receiver is declared for LoadedSuccessReceiver.
		assertEquals(1, host.getPackageManager().queryBroadcastReceivers(new Intent(host, LoadedSuccessReceiver.class), 0).size());
		// The third built-in guide gets a download URL that fails; the broadcast then re-enables
		// the button with the load drawable and leaves no undone record.
		StubServer.find("strategy", "strategy_id", "3").put("download_url", "http://mobile.guide-service.example/none.zip");
		BookSheilfMainActivity shelf = detail(0, 2);
		download(shelf);
		ImageButton button = (ImageButton) shelf.findViewById(R.id.loading);
		assertTrue(button.isEnabled());
		assertEquals(R.drawable.guide_load, shadowOf(button.getBackground()).getCreatedFromResId());
		assertFalse(new StrategyListBiz(host).strategyExistDownRecord("2", DownListBiz.undone));
	}
}
