/*
 * Exercises the travel-card screens: the card page's call, buy and activate buttons, the
 * activation form's checks and server replies, the web shop page's progress bar, the free-card
 * page's live figures, and the activation dialog. Screens exchange data with StubServer, and its
 * records are read back to confirm what activation stored. setUp sets StartEgo's static network
 * flag to true, so each test runs online whatever an earlier test left there.
 */
package com.talvetro.ego.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.talvetro.ego.Host;
import com.talvetro.ego.common.FreeCardRDialog;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TravelCardTest {

	@Before
	public void setUp() {
		Host.device();
		StartEgo.mIsNetworkAvailable = true;
	}

	/** 点一个按钮，返回打开的画面的意图 */
	private static Intent tap(Activity screen, int id) {
		// getNextStartedActivity consumes the intent, so a second tap on the same screen sees only
		// its own intent.
		screen.findViewById(id).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	/**
	 * Fields and values pair by position; values needs at least fields.length entries, or the loop
	 * throws an index error.
	 */
	private static void fill(View form, int[] fields, String... values) {
		for (int i = 0; i < fields.length; i++)
			((EditText) form.findViewById(fields[i])).setText(values[i]);
	}

	/** 旅游卡页：电话按钮拨卡的热线，购买打开网店页，激活打开激活页 */
	@Test
	public void cardPageDialsBuysAndActivates() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 4, 4);
		// The grid click only records an intent; the card page is built from it, so position 4 is
		// what leads here.
		CardMainActivity card = Robolectric.buildActivity(CardMainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		String tel = "tel:" + card.getString(R.string.get_free_card_phone);
		// Both buttons must send ACTION_CALL with the hotline from resources as tel: data.
		for (int id : new int[] { R.id.phone, R.id.card_activation }) {
			Intent call = tap(card, id);
			assertEquals(Intent.ACTION_CALL, call.getAction());
			assertEquals(tel, call.getDataString());
		}
		assertEquals(TBActivity.class.getName(), tap(card, R.id.card_activation1).getComponent().getClassName());
		assertEquals(Cardjihuo.class.getName(), tap(card, R.id.travel_card_activation).getComponent().getClassName());
	}

	/**
	 * Order matches the arguments of activate: card number, password, phone, name.
	 */
	private static final int[] CARD = { R.id.cardjihuo_number, R.id.cardjihuo_password, R.id.cardjihuo_phone, R.id.cardjihuo_name };

	private static String activate(Cardjihuo screen, String... values) {
		fill(screen.getWindow().getDecorView(), CARD, values);
		screen.findViewById(R.id.card_jihuobutton).performClick();
		// 200 ms lets the request finish and its toast appear; trim drops spaces around the
		// server's message.
		Host.run(200);
		return ShadowToast.getTextOfLatestToast().trim();
	}

	/** 激活：输入有误得到代码的提示，服务器没有的卡显示服务器的话，服务器有的卡和密码激活成功 */
	@Test
	public void activateATravelCard() {
		Cardjihuo screen = Robolectric.buildActivity(Cardjihuo.class).setup().get();
		// The checks run in order on one screen: empty number, a seven-digit number, a six-digit
		// phone, an unregistered card, a wrong password, then success, refilling the form each
		// time.
		assertEquals("一卡通卡号不能为空", activate(screen, "", "ka2012", "13912345678", "张三"));
		assertEquals("一卡通卡号应为8位数字", activate(screen, "1000002", "ka2012", "13912345678", "张三"));
		assertEquals("手机号码位数不对", activate(screen, "10000002", "ka2012", "139123", "张三"));
		assertEquals("此卡号未登记", activate(screen, "10000009", "ka2012", "13912345678", "张三"));
		assertEquals("卡的初始密码输入不正确", activate(screen, "10000002", "ka2013", "13912345678", "张三"));
		assertEquals("激活成功", activate(screen, "10000002", "ka2012", "13912345678", "张三"));
		// A successful activation closes the screen.
		assertTrue(screen.isFinishing());
		// The card record now holds the entered name as nick_name, and the user record points to
		// the card number.
		Map<String, String> card = StubServer.find("card", "member_num", "10000002");
		assertEquals("张三", card.get("nick_name"));
		assertEquals("10000002", StubServer.find("user", "user_name", "lihua").get("card"));
	}

	/** 购买：网店页在网页里打开，进度条随加载前进，加载完隐去 */
	@Test
	public void buyPageLoadsWithItsProgressBar() {
		TBActivity shop = Robolectric.buildActivity(TBActivity.class).setup().get();
		WebView wv = (WebView) shop.findViewById(R.id.wv);
		assertEquals(GlobalStatic.tburl, shadowOf(wv).getLastLoadedUrl());
		MyProgress bar = (MyProgress) shop.findViewById(R.id.pgsBar);
		// Progress events go straight to the chrome client the page registered: at 40 the bar
		// shows and reads 40, at 100 it hides.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 40);
		assertEquals(View.VISIBLE, bar.getVisibility());
		assertEquals(40, bar.getProgress());
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		assertEquals(View.GONE, bar.getVisibility());
	}

	/** 申请免费卡页（没有入口，按意图打开）：服务器的景点数和门票总值替换页上的数字；按钮打开激活、拨热线 */
	@Test
	public void moreActivityShowsTheLivePrice() {
		MoreActivity more = Robolectric.buildActivity(MoreActivity.class).setup().get();
		// One second lets the page fetch the scenic count and ticket total and put them into the
		// text.
		Host.run(1000);
		String text = ((TextView) more.findViewById(R.id.free_scenic_exression)).getText().toString();
		// The text is passed as the message, so a failure prints what was shown.
		assertTrue(text, text.contains("全国3多家") && text.contains("总价值110元"));
		assertEquals(Cardjihuo.class.getName(), tap(more, R.id.card_activation).getComponent().getClassName());
		assertEquals("tel:4005550100", tap(more, R.id.card_activation1).getDataString());
	}

	/** 激活对话框（没有入口，由测试显示）：没登记的卡、然后服务器有的卡 */
	@Test
	public void freeCardDialogActivatesACard() {
		CardMainActivity card = Robolectric.buildActivity(CardMainActivity.class).setup().get();
		int[] form = { R.id.etRegUserName, R.id.etRegPassword, R.id.etRegEmail, R.id.etRegname };
		String[] cards = { "10000009", "10000002" };
		String[] said = { "此卡号未登记", "激活成功" };
		for (int i = 0; i < 2; i++) {
			// A new dialog is built each round, so the unregistered and the registered card are
			// each tried in a fresh form.
			AlertDialog dialog = new FreeCardRDialog(card).registerDialog().show();
			fill(dialog.getWindow().getDecorView(), form, cards[i], "ka2012", "13912345678", "张三");
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			Host.run(1000);
			// Round 0 expects the unregistered-card message, round 1 success.
			assertEquals(said[i], ShadowToast.getTextOfLatestToast().trim());
		}
		// The phone typed into the dialog is stored as the card's mobile field.
		assertEquals("13912345678", StubServer.find("card", "member_num", "10000002").get("mobile"));
	}
}
