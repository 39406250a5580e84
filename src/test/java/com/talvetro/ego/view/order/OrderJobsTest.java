/*
 * Robolectric tests for the discounted-ticket module. They cover its tabs, the order-site login,
 * registration by mobile number, the order list and payment, the companion app download, the hot
 * city picker and the order-row adapter. setUp resets the static network flag and login identity
 * before each test. It also registers the download service's binder, so the more-apps page can
 * bind when it resumes. Helpers build the current tab's page from its intent, book two orders for
 * user 1 and pay one of them, and open the logged-in order list. Tests that need a logged-in user
 * call book() before building the module, because the module reads the static username when it
 * picks the my-info page.
 */
package com.talvetro.ego.view.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.adapter.scenic.ScenicOrderListAdapter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.MainGridViewData;
import com.talvetro.ego.model.ScenicData;
import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.MainActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.scenic.DetailScenicActivity;

/** 门票打折模块与支付 */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {
	/**
	 * The Robolectric application: setUp registers the service binding on it, and the tests read
	 * the notification manager and the install intent from it.
	 */
	private Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		Host.device();
		// Static fields keep their values between tests in the same JVM, so they are reset here.
		// Without this, a username left by book() or a login test would make the module open the
		// order list instead of the login page.
		StartEgo.mIsNetworkAvailable = true;
		GlobalStatic.temp_intent = "";
		GlobalStatic.menu_orderUsername = null;
		GlobalStatic.menu_orderUserId = null;
		// 设备替服务交出 binder：更多应用页 onResume 时绑定下载服务
		MoreApplicationActivity.DownLoadService service = Robolectric.setupService(MoreApplicationActivity.DownLoadService.class);
		// Registers the binder that the service's own onBind returns for that component, so the
		// page's bindService call receives a working service.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MoreApplicationActivity.DownLoadService.class),
				service.onBind(null));
	}

	/** 门票打折的标签页：TabHost 不建标签里的页面，按当前标签设的 intent 直接建 */
	static Activity tab(TabActivity host) throws Exception {
		// The current tab spec's content intent names the page class. The class is loaded by that
		// name and built with the same intent, so any extras set on the tab reach the page.
		Intent i = shadowOf(shadowOf(host.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup().get();
	}

	static MainScenicActivity module() {
		// Built without an intent. Which page the my-info tab holds depends on
		// GlobalStatic.menu_orderUsername at the time of creation.
		return Robolectric.buildActivity(MainScenicActivity.class).setup().get();
	}

	static String text(View root, int id) {
		// The view with this id must be a TextView: a missing id gives a NullPointerException, and
		// another view type gives a ClassCastException.
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** 已登录的用户 1 在服务器上订两张故宫、一张天坛，付清天坛那一单 */
	static List<ScenicOrder> book() throws Exception {
		// Logs in by setting the static identity directly, skipping the login page; the orders
		// below are booked for this same user id.
		GlobalStatic.menu_orderUsername = "xiaoming@example.org";
		GlobalStatic.menu_orderUserId = "1";
		List<ScenicOrder> orders = new ArrayList<ScenicOrder>();
		// Each pair is a scenic id and a ticket count: 101 with two tickets, then 102 with one.
		for (String[] o : new String[][] { { "101", "2" }, { "102", "1" } }) {
			ScenicOrder order = new ScenicOrder();
			order.setScenicId(o[0]);
			order.setUserId("1");
			order.setTime("2012-06-01");
			order.setTakeUserName("小明");
			order.setTakePhoneNumber("13800138000");
			order.setTicketTypeId("1");
			order.setCount(o[1]);
			order.setPaywayId("1");
			// The returned order carries the order code, which the tests later compare against
			// list rows and the payment extra.
			orders.add(XmlUtil.doAddOrder(order));
		}
		// Only the second order (102, one ticket) is paid, so the list holds one unpaid row and
		// one paid row.
		StubServer.pay(orders.get(1).getOrderCode());
		return orders;
	}

	/** 我的门票订单页（已登录时“我的信息”标签） */
	static ListView orderList() throws Exception {
		// This gives the order list page only because the username was set before the module was
		// built.
		Activity list = tab(module());
		// The wait lets the page load its orders before the ListView is read.
		Host.run(1500);
		return (ListView) list.findViewById(R.id.scenicOrderListView);
	}

	/** 首页“门票打折”打开标签页：未登录时“我的信息”是登录页，单选钮切到“更多” */
	@Test
	public void ticketTileOpensTheTabsSwitchedByRadioButtons() throws Exception {
		MainActivity main = Robolectric.setupActivity(MainActivity.class);
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// The tile is found by its label rather than by its position, so reordering the home grid
		// does not affect the test.
		for (int i = 0; i < grid.getAdapter().getCount(); i++)
			if ("门票打折".equals(((MainGridViewData) grid.getAdapter().getItem(i)).getGridViewName()))
				grid.performItemClick(null, i, i);
		// The host is built from the intent the home page started, as it would be on a device.
		MainScenicActivity host = Robolectric.buildActivity(MainScenicActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		// setUp left the username null, so the my-info tab holds the login page.
		assertTrue(tab(host) instanceof LoginActivity);
		host.findViewById(R.id.radio_more).performClick();
		assertEquals(MainScenicActivity.TAB_MORE, host.getTabHost().getCurrentTabTag());
		Activity more = tab(host);
		// The more page lists two entries.
		assertEquals(2, ((ListView) more.findViewById(R.id.gridview)).getAdapter().getCount());
		host.findViewById(R.id.radio_myInfo).performClick();
		assertEquals(MainScenicActivity.TAB_MYINFO, host.getTabHost().getCurrentTabTag());
		// A freshly built module is used after the username is set; it then shows the order list
		// in the my-info tab.
		GlobalStatic.menu_orderUsername = "xiaoming@example.org";
		assertTrue(tab(module()) instanceof ScenicOrderListActivity);
	}

	/** 订票网站登录：错密码被拒，卡号或邮箱与密码对了就登录 */
	@Test
	public void orderLoginRefusesAWrongPasswordAndLogsIn() throws Exception {
		Activity login = tab(module());
		EditText name = (EditText) login.findViewById(R.id.etUserName), password = (EditText) login.findViewById(R.id.etPassword);
		// This name is neither an eight-digit card number nor an email address. It is rejected
		// before any request, which is why the toast is read without a wait.
		name.setText("lihua");
		login.findViewById(R.id.menu_login).performClick();
		assertEquals("请输入八位卡号或者邮箱地址", ShadowToast.getTextOfLatestToast());
		name.setText("xiaoming@example.org");
		// Right format, wrong password: the server refuses, and the static username stays null.
		password.setText("abc12");
		login.findViewById(R.id.menu_login).performClick();
		Host.run(1500);
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertNull(GlobalStatic.menu_orderUsername);
		// An eight-digit card number with the right password logs in, stores the username and user
		// id 1, and finishes the login page.
		name.setText("10000001");
		password.setText("abc123");
		login.findViewById(R.id.menu_login).performClick();
		Host.run(1500);
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("10000001", GlobalStatic.menu_orderUsername);
		assertEquals("1", GlobalStatic.menu_orderUserId);
		assertTrue(login.isFinishing());
	}

	/** 登录对话框的“注册”打开手机号注册：号码不对给提示，新号码注册上，已有的号码照代码的映射提示 */
	@Test
	public void registerByMobileNumberFromTheLoginDialog() throws Exception {
		ScenicData spot = new ScenicData();
		spot.setScenicId("101");
		spot.setScenicName("故宫");
		// A ScenicData holding only an id and a name is enough to open the detail page. With no
		// one logged in, its comment button raises the login dialog.
		Intent i = new Intent(app, DetailScenicActivity.class).putExtra("scenicData", spot);
		ActivityController<DetailScenicActivity> detail = Robolectric.buildActivity(DetailScenicActivity.class, i).setup();
		Host.run(1500);
		detail.get().findViewById(R.id.login_comment_buttom).performClick();
		// The neutral button of the login dialog is the one that leads to registration.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		Host.run(0);
		Intent next = shadowOf(detail.get()).getNextStartedActivity();
		detail.destroy();
		RigisterActivity register = Robolectric.buildActivity(RigisterActivity.class, next).setup().get();
		EditText phone = (EditText) register.findViewById(R.id.etRegUserName);
		// Ten digits, one short of a mobile number, is refused locally with no wait.
		phone.setText("1380013800");
		register.findViewById(R.id.menu_register).performClick();
		assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
		// This number already exists on the stub server, so registration is refused.
		phone.setText("13800138000");
		register.findViewById(R.id.menu_register).performClick();
		Host.run(1500);
		assertEquals("该用户名已被注册", ShadowToast.getTextOfLatestToast());
		// A new number registers; afterwards the server's user row stores the number as its
		// user_name too.
		phone.setText("15912345678");
		register.findViewById(R.id.menu_register).performClick();
		Host.run(1500);
		assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		assertEquals("15912345678", StubServer.find("user", "mobile_phone", "15912345678").get("user_name"));
	}

	/** 已登录：服务器上的订单与状态；待付款的一单去支付，已付的不去 */
	@Test
	public void myOrdersShowTheirStatesAndAnUnpaidOneLeadsToPayment() throws Exception {
		List<ScenicOrder> booked = book();
		ListView list = orderList();
		// Both booked orders are listed, and row 0 is the unpaid two-ticket order for 101.
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("故宫", text(row, R.id.scenicName));
		assertEquals(booked.get(0).getOrderCode(), text(row, R.id.scenicOrderCode));
		assertEquals("待付款", text(row, R.id.orderFlag));
		assertEquals("预定成功", text(list.getAdapter().getView(1, null, list), R.id.orderFlag));
		// Clicking the paid row starts no activity.
		list.performItemClick(null, 1, 1);
		assertNull(shadowOf((Activity) list.getContext()).getNextStartedActivity());
		// The unpaid row starts OrderPayActivity, with that order carried as the serializable
		// extra "scenicOrder".
		list.performItemClick(null, 0, 0);
		Intent pay = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		assertEquals(OrderPayActivity.class.getName(), pay.getComponent().getClassName());
		assertEquals(booked.get(0).getOrderCode(), ((ScenicOrder) pay.getSerializableExtra("scenicOrder")).getOrderCode());
	}

	/** 支付：总价是张数乘单价；客户端与网页支付都答未付款，订单仍待付款 */
	@Test
	public void payingEndsUnpaidByClientAndByWeb() throws Exception {
		String code = book().get(0).getOrderCode();
		ListView list = orderList();
		list.performItemClick(null, 0, 0);
		Intent i = shadowOf((Activity) list.getContext()).getNextStartedActivity();
		OrderPayActivity pay = Robolectric.buildActivity(OrderPayActivity.class, i).setup().get();
		// The order holds two tickets, so a total of 110 means a unit price of 55.
		assertEquals("110元", text(pay.getWindow().getDecorView(), R.id.all_price));
		// With the default client payment, the stub answers unpaid, and a dialog names the order
		// code.
		pay.findViewById(R.id.nextButton).performClick();
		Host.run(0);
		assertEquals("订单" + code + "未支付，仍为待付款", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Choosing the web-pay row before pressing next finishes the pay page and starts
		// WebPayActivity.
		pay.findViewById(R.id.linWapPay).performClick();
		pay.findViewById(R.id.nextButton).performClick();
		Host.run(0);
		assertTrue(pay.isFinishing());
		WebPayActivity web = Robolectric.buildActivity(WebPayActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
		WebView page = (WebView) web.findViewById(R.id.payView);
		assertEquals("http://api.travelapp.example/alipayWap.do?orderCode=" + code, shadowOf(page).getLastLoadedUrl());
		// 用户在支付页上点“确认付款”：服务器转到返回地址
		HttpURLConnection conn = (HttpURLConnection) new URL(shadowOf(page).getLastLoadedUrl() + "&confirm=1").openConnection();
		// Redirects are not followed, so that the Location header, which holds the return address,
		// can be read.
		conn.setInstanceFollowRedirects(false);
		// The return address is handed to the page's WebViewClient as if the WebView had begun
		// loading it; the page then shows the outcome.
		shadowOf(page).getWebViewClient().onPageStarted(page, conn.getHeaderField("Location"), null);
		assertEquals("支付未完成", text(web.getWindow().getDecorView(), R.id.payMessage));
		assertEquals("待付款", text(web.getWindow().getDecorView(), R.id.flag));
		// A freshly loaded list confirms that the server still has the order as unpaid.
		list = orderList();
		assertEquals("待付款", text(list.getAdapter().getView(0, null, list), R.id.orderFlag));
	}

	/** 更多应用：点一项，下载服务下载配套应用，通知里有进度，下完提示安装 */
	@Test
	public void moreAppsDownloadsTheCompanionPackageAndOffersToInstallIt() throws Exception {
		MainScenicActivity host = module();
		host.findViewById(R.id.radio_more).performClick();
		Activity more = tab(host);
		Host.run(0);
		ListView apps = (ListView) more.findViewById(R.id.gridview);
		// Item 1 is the companion app that gets downloaded.
		assertEquals("旅游景点攻略", apps.getAdapter().getItem(1));
		apps.performItemClick(null, 1, 1);
		NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
		// One progress notification exists while the download runs.
		assertEquals(1, shadowOf(nm).size());
		Host.run(1500);
		assertEquals("下载完毕", ShadowToast.getTextOfLatestToast());
		// When the download finishes, the notification is gone, a toast is shown, and an install
		// viewer is started for the package file.
		assertEquals(0, shadowOf(nm).size());
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must exist and have content.
		assertTrue(new File(install.getData().getPath()).length() > 0);
		// 安装程序读得到的地方，不是应用私有的缓存
		assertTrue(install.getData().getPath(), install.getData().getPath().startsWith("/sdcard/ego/temp/"));
	}

	/** 热门城市：列出门票打折的热门城市，点一个带回城市 */
	@Test
	public void hotCityPickerReturnsTheChosenCity() {
		OtherCityActivity picker = Robolectric.setupActivity(OtherCityActivity.class);
		ListView cities = (ListView) picker.findViewById(R.id.hot_city_gridview);
		// At least one hot city must be listed for row 0 to be clicked.
		assertTrue(cities.getAdapter().getCount() > 0);
		cities.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		Intent result = shadowOf(picker).getResultIntent();
		// The result carries the name shown in row 0 and a non-empty city id, and the picker
		// finishes with RESULT_OK.
		assertEquals(text(cities.getAdapter().getView(0, null, cities), R.id.city_name), result.getStringExtra("cityName"));
		assertFalse(result.getStringExtra("cityId").isEmpty());
	}

	/** 订单列表项：名称、单号、游玩日期、状态、金额；状态 1 到 5 各有名目，其余为已付预订金；行底色交替 */
	@Test
	public void orderItemShowsTheOrderFields() {
		// Six orders with flags 1 to 6. The code and the date embed the flag, so each row can be
		// matched to its order.
		List<ScenicOrder> orders = new ArrayList<ScenicOrder>();
		String[] flags = { "1", "2", "3", "4", "5", "6" };
		for (String f : flags) {
			ScenicOrder o = new ScenicOrder();
			o.setScenicName("故宫");
			o.setOrderCode("A" + f);
			o.setGoToDate("2012-06-0" + f);
			o.setPrice("55");
			o.setFlag(f);
			orders.add(o);
		}
		Activity a = Robolectric.setupActivity(Activity.class);
		ScenicOrderListAdapter adapter = new ScenicOrderListAdapter(a, orders);
		// Labels in flag order: flags 1 to 5 each have their own name, and 6 falls through to the
		// default.
		String[] labels = { "预定成功", "待付款", "预定成功未使用", "已使用", "取消", "已付预订金" };
		View row = null;
		for (int i = 0; i < flags.length; i++) {
			// The previous row is passed back as convertView, so every field must be rewritten on
			// the reused view rather than left over from the last order.
			row = adapter.getView(i, row, null);
			assertEquals("A" + flags[i], text(row, R.id.scenicOrderCode));
			assertEquals("2012-06-0" + flags[i], text(row, R.id.scenicOrderTime));
			assertEquals(labels[i], text(row, R.id.orderFlag));
			// A price of 55 is shown as ¥55.
			assertEquals("¥55", text(row, R.id.orderMoney));
			// Even positions use order_item_backgroud and odd positions use
			// order_item_backgroud_select.
			assertEquals(i % 2 == 0 ? R.drawable.order_item_backgroud : R.drawable.order_item_backgroud_select,
					shadowOf(row.findViewById(R.id.order_list_backgroud).getBackground()).getCreatedFromResId());
		}
	}
}
