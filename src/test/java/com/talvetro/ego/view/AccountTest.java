/*
 * Drives the account screens against the stub server: logging in from the main menu, logging in
 * from My Collection, registering, and recovering a password by SMS. setUp clears the static login
 * fields and temp_intent and marks the network available before building MainActivity, so no login
 * state from an earlier test carries in. Each form is filled through its EditTexts and submitted
 * by clicking its button; results are checked through the latest toast, whether the screen is
 * finishing, and the GlobalStatic fields.
 */
package com.talvetro.ego.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TabHost;

import com.talvetro.ego.Host;
import com.talvetro.ego.common.ForgetPasswordDialog;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.view.order.ScenicOrderListActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
	MainActivity main;

	@Before
	public void setUp() {
		Host.device();
		GlobalStatic.menu_orderUsername = GlobalStatic.menu_orderPassword = GlobalStatic.menu_orderUserId = null;
		GlobalStatic.temp_intent = "";
		StartEgo.mIsNetworkAvailable = true;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/** 从主画面菜单打开一个画面 */
	private <T extends Activity> T menu(int id, Class<T> screen) {
		// Fails if the click started a different screen; if it started none, next is null and this
		// line throws.
		shadowOf(main).clickMenuItem(id);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	/**
	 * values pair with fields by index, so there must be at least as many values as fields; after
	 * the click the main looper is pumped for one second so the server reply and its toast arrive.
	 */
	private static void submit(Activity screen, int button, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++)
			((EditText) screen.findViewById(fields[i])).setText(values[i]);
		screen.findViewById(button).performClick();
		Host.run(1000);
	}

	private static final int[] LOGIN = { R.id.etUserName, R.id.etPassword };

	/** 菜单登录：空用户名、错密码得到代码的提示；对了就登录，菜单再点登录说已经登录，“我的”画面见到登录的用户 */
	@Test
	public void logInFromTheMenu() {
		// Menu item 1 opens the login screen and item 0 the registration screen.
		LoginActivity login = menu(1, LoginActivity.class);
		submit(login, R.id.menu_login, LOGIN, "", "abc123");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submit(login, R.id.menu_login, LOGIN, "10000001", "abc999");
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		// A rejected login leaves the screen open; only the accepted one finishes it.
		assertFalse(login.isFinishing());
		submit(login, R.id.menu_login, LOGIN, "10000001", "abc123");
		assertEquals(main.getString(R.string.loginSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(login.isFinishing());
		// The stub server's user id for this account is "1".
		assertEquals("1", GlobalStatic.menu_orderUserId);
		shadowOf(main).clickMenuItem(1);
		// Once logged in, menu item 1 starts no screen and only shows a toast.
		assertNull(shadowOf(main).getNextStartedActivity());
		assertEquals("你已经登录", ShadowToast.getTextOfLatestToast());
		MyTabActivity mine = Robolectric.buildActivity(MyTabActivity.class).setup().get();
		assertInfoTab(mine, ScenicOrderListActivity.class);
	}

	/**
	 * Switches to the info tab and compares the Activity class named by that tab's content intent.
	 */
	private static void assertInfoTab(MyTabActivity mine, Class<?> screen) {
		TabHost tabs = mine.getTabHost();
		tabs.setCurrentTabByTag(MyTabActivity.TAB_INFO);
		assertEquals(screen.getName(), shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent().getComponent().getClassName());
	}

	/** 从“我的收藏”登录：登录后接着打开我的收藏，其信息页换成订单 */
	@Test
	public void logInFromMyCollectionGoesOnToIt() {
		GridView grid = (GridView) main.findViewById(R.id.gridview);
		// Grid position 5 opens MyTabActivity; with nobody logged in its info tab holds the order
		// module's LoginActivity.
		grid.performItemClick(null, 5, 5);
		MyTabActivity mine = Robolectric.buildActivity(MyTabActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		assertInfoTab(mine, com.talvetro.ego.view.order.LoginActivity.class);
		// The login screen is built from the intent held by the current tab.
		Activity login = Robolectric.buildActivity(com.talvetro.ego.view.order.LoginActivity.class,
				shadowOf(shadowOf(mine.getTabHost()).getCurrentTabSpec()).getContentAsIntent()).setup().get();
		submit(login, R.id.menu_login, LOGIN, "xiaoming@example.org", "abc123");
		assertEquals("xiaoming@example.org", GlobalStatic.menu_orderUsername);
		// The accepted login starts MyTabActivity again, and its info tab now points at the order
		// list.
		Intent next = shadowOf(login).getNextStartedActivity();
		assertInfoTab(Robolectric.buildActivity(MyTabActivity.class, next).setup().get(), ScenicOrderListActivity.class);
	}

	private static final int[] REGISTER = { R.id.etRegUserName, R.id.etRegPassword, R.id.etRegEmail };

	/** 注册：新用户（带点的邮箱、带下划线的密码）存到服务器并能登录；空名字、两次密码不同、名字已被占用得到代码的提示 */
	@Test
	public void registerANewUserWhoCanThenLogIn() {
		RigisterActivity register = menu(0, RigisterActivity.class);
		submit(register, R.id.menu_register, REGISTER, "", "wang_2012", "wang_2012");
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		submit(register, R.id.menu_register, REGISTER, "wang.li@travelapp.example", "wang_2012", "wang_2013");
		assertEquals("重复密码不相同", ShadowToast.getTextOfLatestToast());
		// The third field, with id etRegEmail, takes the repeated password, as the mismatch toast
		// for differing second and third values shows.
		submit(register, R.id.menu_register, REGISTER, "wang.li@travelapp.example", "wang_2012", "wang_2012");
		assertEquals(main.getString(R.string.registerSuccess), ShadowToast.getTextOfLatestToast());
		assertTrue(register.isFinishing());
		// Reads the stored user row straight from the stub server to confirm the password was
		// saved as typed, underscore included.
		assertEquals("wang_2012", StubServer.find("user", "user_name", "wang.li@travelapp.example").get("password"));
		register = menu(0, RigisterActivity.class);
		// The same name is refused on a second registration, even with another password.
		submit(register, R.id.menu_register, REGISTER, "wang.li@travelapp.example", "other99", "other99");
		assertEquals(main.getString(R.string.RegisterToaskMeshFail), ShadowToast.getTextOfLatestToast());
		LoginActivity login = menu(1, LoginActivity.class);
		submit(login, R.id.menu_login, LOGIN, "wang.li@travelapp.example", "wang_2012");
		assertEquals("wang.li@travelapp.example", GlobalStatic.menu_orderUsername);
	}

	/** 找回密码：服务器把密码短信发到该手机；没有这个手机号时说不存在 */
	@Test
	public void forgetPasswordSendsItBySms() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		ForgetPasswordDialog dialog = new ForgetPasswordDialog(screen, new ProgressDialog(screen));
		// RegisterThread runs on its own thread and is joined; its toast is shown only once
		// Host.run pumps the main looper.
		Thread t = new Thread(dialog.new RegisterThread("13900000000"));
		t.start();
		t.join();
		Host.run(100);
		// The unknown number only gets the not-found toast, so the first sms row checked below
		// belongs to the second request.
		assertEquals("获取失败，该手机号不存在", ShadowToast.getTextOfLatestToast());
		t = new Thread(dialog.new RegisterThread("13800138000"));
		t.start();
		t.join();
		Host.run(100);
		assertEquals("成功获取密码，请注意查收短信", ShadowToast.getTextOfLatestToast());
		assertEquals("您的登录密码是abc123", StubServer.table("sms").get(0).get("text"));
		// Success also finishes the screen the dialog was created with.
		assertTrue(screen.isFinishing());
	}
}
