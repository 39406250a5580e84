/*
 * Robolectric tests for the user hub and the screens it opens (profile edit, account, password
 * change, discounts, QR code, typed order lists), each checked against the records held by
 * StubServer. The login helper signs in through the menu LoginActivity, which stores the user in
 * GlobalStatic; every later screen reads that login. open builds an activity and idles the main
 * looper past its delayed data load, and next follows the intent the previous screen started into
 * open. Tests compare several view texts at once by joining them with "|" into one string, and
 * sign in as two users: one with a card and one without.
 */
package com.talvetro.ego.view.wdep;

import static com.talvetro.ego.Host.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.server.StubServer;
import com.talvetro.ego.view.LoginActivity;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;
import com.talvetro.ego.view.order.ScenicOrderListActivity;

/** “我的”画面：资料中心、帐户、改密码、编辑资料、优惠、二维码、订单 */
@RunWith(RobolectricTestRunner.class)
public class MineTest {

	/**
	 * Resets the login globals and the static user and order data the edit and order screens keep,
	 * so each test loads fresh from the server.
	 */
	@Before
	public void setUp() {
		Host.device();
		StartEgo.mIsNetworkAvailable = true;
		GlobalStatic.temp_intent = "";
		GlobalStatic.menu_orderUsername = GlobalStatic.menu_orderPassword = GlobalStatic.menu_orderUserId = null;
		UserEditActivity.wdepUserData = null;
		// userType is reset to 1 before each test, so a value left by a card holder's screen does
		// not carry over.
		UserEditActivity.userType = 1;
		OrderListActivity.orderData = null;
	}

	/** 用菜单里的登录页登录，登录存下用户；登录成功时为 true */
	static boolean login(String name, String password) {
		// Built with no intent extras; success finishes the screen, so isFinishing is the result
		// and a wrong password leaves it open.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.etUserName)).setText(name);
		((EditText) login.findViewById(R.id.etPassword)).setText(password);
		login.findViewById(R.id.menu_login).performClick();
		Host.run(1000);
		return login.isFinishing();
	}

	/**
	 * setup runs create, start and resume before the looper is idled.
	 */
	static <T extends Activity> T open(Class<T> screen, Intent i) {
		T a = Robolectric.buildActivity(screen, i).setup().get();
		// 画面延时 200 毫秒才取数据
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return a;
	}

	/**
	 * Asserts the started screen's class before building it with open, so a wrong target fails
	 * here rather than as a cast error.
	 */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent i = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), i.getComponent().getClassName());
		return open(screen, i);
	}

	static String text(Activity a, int id) {
		// Throws ClassCastException if the id does not name a TextView.
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	/** 列表第 i 行的文字，以“|”相连 */
	static String row(ListView list, int i) {
		// Passing a null convertView makes the adapter inflate a fresh row on every call.
		return texts(list.getAdapter().getView(i, null, list));
	}


	/**
	 * Opens the hub with an explicit intent and no extras; it reads the logged-in user.
	 */
	static WdepMainActivity hub() {
		return open(WdepMainActivity.class, new Intent(RuntimeEnvironment.getApplication(), WdepMainActivity.class));
	}

	/** 资料中心：登录的用户名；用户行打开编辑资料，“我的优惠”“二维码”打开各自画面，标题行点不动 */
	@Test
	public void hubShowsTheUserAndOpensItsScreens() {
		assertTrue(login("lihua@example.org", "lihua88"));
		WdepMainActivity hub = hub();
		ListView my = (ListView) hub.findViewById(R.id.my_list), other = (ListView) hub.findViewById(R.id.order_list);
		// Row 0 of the first list is its title; row 1 shows the account's login name.
		assertEquals("我的资料|", row(my, 0));
		assertEquals("用户名: lihua@example.org|", row(my, 1));
		assertEquals("其他管理|我的优惠|二维码|", row(other, 0) + row(other, 1) + row(other, 2));
		// The other list's row 0 is a header and is disabled, so clicks on it do nothing.
		assertFalse(other.getAdapter().isEnabled(0));
		my.performItemClick(null, 1, 1);
		UserEditActivity edit = next(hub, UserEditActivity.class);
		// The edit screen shows the server's user_name, which differs from the email used to log
		// in.
		assertEquals("lihua", text(edit, R.id.user_name));
		other.performItemClick(null, 1, 1);
		assertEquals(DiscountActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
		other.performItemClick(null, 2, 2);
		assertEquals(QRCodeActivity.class.getName(), shadowOf(hub).getNextStartedActivity().getComponent().getClassName());
	}

	/** 我的帐户（我的门票订单页的“修改密码”键打开）：服务器上存的资料；“编辑”带着这些资料打开编辑资料 */
	@Test
	public void accountShowsTheStoredUser() {
		assertTrue(login("10000001", "abc123"));
		// Opened without extras: the orders screen reads the user from the login globals.
		ScenicOrderListActivity orders = open(ScenicOrderListActivity.class, new Intent(RuntimeEnvironment.getApplication(), ScenicOrderListActivity.class));
		orders.findViewById(R.id.change_pwd).performClick();
		UserMessageActivity account = next(orders, UserMessageActivity.class);
		assertEquals("13800138000|小明|13800138000|10000001|xiaoming@example.org", text(account, R.id.user_name) + "|"
				+ text(account, R.id.nick_name) + "|" + text(account, R.id.mobile_phone) + "|" + text(account, R.id.card) + "|"
				+ text(account, R.id.email_address));
		account.findViewById(R.id.edit).performClick();
		Intent i = shadowOf(account).getNextStartedActivity();
		assertEquals(UserEditActivity.class.getName(), i.getComponent().getClassName());
		// The edit screen receives the account values as a Bundle under "data".
		assertEquals("小明", i.getBundleExtra("data").getString("nick_name"));
	}

	/** 改密码：旧密码不对被拒；对了就在服务器上改掉，新密码能登录、旧的不能，其余资料不丢 */
	@Test
	public void changePasswordOnTheServer() {
		assertTrue(login("lihua@example.org", "lihua88"));
		UserMessageActivity account = open(UserMessageActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserMessageActivity.class));
		account.findViewById(R.id.change_pwd).performClick();
		// The change-password button shows a PopupWindow; its content view holds the three fields.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		View v = popup.getContentView();
		((EditText) v.findViewById(R.id.oldpwd)).setText("lihua99");
		((EditText) v.findViewById(R.id.newpwd1)).setText("ab12cd");
		((EditText) v.findViewById(R.id.newpwd2)).setText("ab12cd");
		v.findViewById(R.id.update_pwd).performClick();
		assertEquals("输入的旧密码不符", ShadowToast.getTextOfLatestToast());
		// A rejected change leaves the stored password of user "2", the account logged in above,
		// unchanged.
		assertEquals("lihua88", StubServer.find("user", "user_id", "2").get("password"));
		((EditText) v.findViewById(R.id.oldpwd)).setText("lihua88");
		((EditText) v.findViewById(R.id.newpwd2)).setText("ab12ce");
		v.findViewById(R.id.update_pwd).performClick();
		assertEquals("两次输入密码不一致,大小写敏感", ShadowToast.getTextOfLatestToast());
		((EditText) v.findViewById(R.id.newpwd2)).setText("ab12cd");
		v.findViewById(R.id.update_pwd).performClick();
		// A successful change closes the popup and updates the in-memory login password too.
		assertEquals("修改密码成功", ShadowToast.getTextOfLatestToast());
		assertFalse(popup.isShowing());
		assertEquals("ab12cd", GlobalStatic.menu_orderPassword);
		Map<String, String> u = StubServer.find("user", "user_id", "2");
		// Only the password changes; the other stored fields are kept.
		assertEquals("lihua|李华|13912345678|lihua@example.org", u.get("user_name") + "|" + u.get("nick_name") + "|" + u.get("mobile_phone")
				+ "|" + u.get("email_address"));
		// The old password no longer logs in and the new one does, proving the server row was
		// updated.
		assertFalse(login("lihua@example.org", "lihua88"));
		assertTrue(login("lihua@example.org", "ab12cd"));
	}

	/** 编辑资料：服务器上的资料预先填好，连同新密码存回去说“更新成功”；原密码不对、邮箱不对被拒；卡主看到只读的卡资料 */
	@Test
	public void editProfileSavesBackAndCardHolderSeesCard() {
		assertTrue(login("lihua@example.org", "lihua88"));
		WdepMainActivity hub = hub();
		((ListView) hub.findViewById(R.id.my_list)).performItemClick(null, 1, 1);
		UserEditActivity edit = next(hub, UserEditActivity.class);
		assertEquals("lihua|13912345678|lihua@example.org", text(edit, R.id.user_name) + "|" + text(edit, R.id.mobile_phone) + "|"
				+ text(edit, R.id.email_address));
		// A wrong original password is refused before anything is saved.
		type(edit, R.id.old_password, "wrong1");
		edit.findViewById(R.id.update).performClick();
		assertEquals("输入的原密码不符", ShadowToast.getTextOfLatestToast());
		type(edit, R.id.old_password, "");
		// An address without "@" sets an error on the field and keeps the screen open.
		type(edit, R.id.email_address, "lihua.example.org");
		edit.findViewById(R.id.update).performClick();
		assertNotNull(((EditText) edit.findViewById(R.id.email_address)).getError());
		assertFalse(edit.isFinishing());
		type(edit, R.id.email_address, "hua@example.org");
		type(edit, R.id.mobile_phone, "13700001111");
		type(edit, R.id.old_password, "lihua88");
		type(edit, R.id.new_password, "wang12");
		type(edit, R.id.confirm_password, "wang12");
		// With a right original password and matching new ones, all edited fields are saved and
		// the screen finishes.
		edit.findViewById(R.id.update).performClick();
		assertEquals("更新成功", ShadowToast.getTextOfLatestToast());
		assertTrue(edit.isFinishing());
		Map<String, String> u = StubServer.find("user", "user_id", "2");
		assertEquals("lihua|wang12|李华|13700001111|hua@example.org", u.get("user_name") + "|" + u.get("password") + "|" + u.get("nick_name")
				+ "|" + u.get("mobile_phone") + "|" + u.get("email_address"));
		// Logging in with the new email works, so email is a login name.
		assertTrue(login("hua@example.org", "wang12"));
		// 资料里的 & 整个显示
		u.put("user_name", "li&hua");
		edit = open(UserEditActivity.class, new Intent(RuntimeEnvironment.getApplication(), UserEditActivity.class));
		assertEquals("li&hua", text(edit, R.id.user_name));

		assertTrue(login("10000001", "abc123"));
		hub = hub();
		((ListView) hub.findViewById(R.id.my_list)).performItemClick(null, 1, 1);
		edit = next(hub, UserEditActivity.class);
		// The card holder's edit screen has no update button: the card data is read-only.
		assertNull(edit.findViewById(R.id.update));
		assertEquals("2012-01-01|2012-01-05|2013-01-01|12|13800138000|xiaoming@example.org", text(edit, R.id.begin_date) + "|" + text(edit, R.id.active_date) + "|" + text(edit, R.id.expire_date) + "|"
				+ text(edit, R.id.count) + "|" + text(edit, R.id.mobile_phone) + "|" + text(edit, R.id.email_address));
	}

	/** 我的优惠：服务器上未过期的优惠；点一项看详情和价格 */
	@Test
	public void discountsAndADetail() {
		assertTrue(login("lihua@example.org", "lihua88"));
		WdepMainActivity hub = hub();
		((ListView) hub.findViewById(R.id.order_list)).performItemClick(null, 1, 1);
		DiscountActivity discounts = next(hub, DiscountActivity.class);
		ListView list = (ListView) discounts.findViewById(R.id.discount_list);
		// Only two discounts are listed for this user.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("故宫门票优惠|灵隐寺早游|", row(list, 0) + row(list, 1));
		list.performItemClick(null, 0, 0);
		DiscountDetailActivity detail = next(discounts, DiscountDetailActivity.class);
		// Worked example: original price 60 at 九折 (90%) gives 60 × 0.9 = 54, shown as "54元".
		assertEquals("故宫门票优惠|持一卡通在线购买故宫门票|60|九折|54元", text(detail, R.id.discount_name) + "|" + text(detail, R.id.discount_content)
				+ "|" + text(detail, R.id.original_price) + "|" + text(detail, R.id.discount_info) + "|" + text(detail, R.id.favourable_price));
	}

	/** 二维码：服务器给出的图片取来显示；没有一卡通的用户被告知没有 */
	@Test
	public void qrCodeIsFetchedOrTheUserIsToldThereIsNone() {
		assertTrue(login("10000001", "abc123"));
		WdepMainActivity hub = hub();
		((ListView) hub.findViewById(R.id.order_list)).performItemClick(null, 2, 2);
		QRCodeActivity qr = next(hub, QRCodeActivity.class);
		// The image comes from the server; a positive width shows a bitmap was decoded.
		BitmapDrawable image = (BitmapDrawable) ((ImageView) qr.findViewById(R.id.pic)).getDrawable();
		assertTrue(image.getBitmap().getWidth() > 0);

		assertTrue(login("lihua@example.org", "lihua88"));
		// Clears earlier toasts, including any from the login, so only the QR screen's own toast
		// can satisfy the assertion below.
		ShadowToast.reset();
		open(QRCodeActivity.class, new Intent(RuntimeEnvironment.getApplication(), QRCodeActivity.class));
		assertEquals("您没有二维码", ShadowToast.getTextOfLatestToast());
	}

	/** 租车订单：资料中心会给的 extras；服务器上的订单列表，点开看详情与各段标题；没有订单的用户列表为空 */
	@Test
	public void ordersByTypeAndADetail() {
		assertTrue(login("10000001", "abc123"));
		// Extras as the hub would pass them: order type "3" and the title shown at the top.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), OrderListActivity.class).putExtra("orderType", "3").putExtra("title", "租车订单");
		OrderListActivity orders = open(OrderListActivity.class, i);
		assertEquals("租车订单", text(orders, R.id.title));
		ListView list = (ListView) orders.findViewById(R.id.order_list);
		assertEquals(1, list.getAdapter().getCount());
		// One rental order, shown as its count, date and status.
		assertEquals("1|2012-05-01|完成|", row(list, 0));
		// 列表再绑一次同一行视图：每个值仍只显示一次
		assertEquals("1|2012-05-01|完成|", texts(list.getAdapter().getView(0, list.getChildAt(0), list)));
		list.performItemClick(null, 0, 0);
		// The detail list mixes section headers with label and value rows; each row's texts are
		// concatenated below.
		OrderDetailActivity detail = next(orders, OrderDetailActivity.class);
		ListView rows = (ListView) detail.findViewById(R.id.order_message_list);
		StringBuilder sb = new StringBuilder();
		for (int r = 0; r < rows.getAdapter().getCount(); r++)
			sb.append(row(rows, r));
		assertEquals("订单信息|订单编号|ZC20120501001|订单日期|2012-05-01|订单价格|300|订单状态|完成|租车内容|车型名称|大众捷达|预订数量|1|"
				+ "预订时间|2012-04-28 10:00:00|租车门店|北京西站店|还车门店|首都机场店|租车时间|2012-05-01 09:00|还车时间|2012-05-03 18:00|"
				+ "联系人信息|联系电话|13800138000|", sb.toString());
		// The list button finishes the detail screen, returning to the list.
		detail.findViewById(R.id.order_bt_list).performClick();
		assertTrue(detail.isFinishing());

		assertTrue(login("lihua@example.org", "lihua88"));
		// The same intent for a user with no orders of this type gives an empty list.
		orders = open(OrderListActivity.class, i);
		assertEquals(0, ((ListView) orders.findViewById(R.id.order_list)).getAdapter().getCount());
	}
}
