/*
 * Collects a card number, password, phone number and real name, checks them, and sends an
 * activation request over HTTP. The result is reported through toasts. The activation button's
 * click handler calls register directly. register either posts a numbered validation code to
 * mHandler and returns the text "null", or returns the server's response body. The click handler
 * then reads that body: a body containing the success phrase posts a "success" bundle and finishes
 * the activity, a body containing "alert" posts its text before the first "<" as "msg", and an
 * exception posts "isError". mHandler dismisses the progress dialog and picks toasts from the
 * bundle keys and the message code.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Cardjihuo extends Activity {
	private EditText cardnumber, cardpassword, cardphone, cardname;
	private ImageButton card_jihuobutton, card_jihuocancl;
	ProgressDialog progressDialog;

	/**
	 * Set true only in the click handler's catch block; handleMessage reassigns it from every
	 * message's bundle, so a message without the key resets it to false.
	 */
	private boolean isError = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.card_jihuo);
		cardnumber = (EditText) findViewById(R.id.cardjihuo_number);
		cardpassword = (EditText) findViewById(R.id.cardjihuo_password);
		cardphone = (EditText) findViewById(R.id.cardjihuo_phone);
		cardname = (EditText) findViewById(R.id.cardjihuo_name);
		card_jihuobutton = (ImageButton) findViewById(R.id.card_jihuobutton);
		card_jihuobutton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 显示"正在提交注册..."的等待框
				progressDialog = ProgressDialog.show(Cardjihuo.this, null,
						getString(R.string.registerRequest));
				progressDialog.setCancelable(true);

				// 发送激活请求
				Message message = new Message();
				Bundle bundle = new Bundle();
				// register runs on the click thread and blocks until the whole response is read.
				// Its "null" return on a validation failure matches neither branch below, so only
				// the numbered message it already posted is shown.
				try {
					String msgMode = register(cardnumber.getText().toString(),
							cardpassword.getText().toString(), cardphone
									.getText().toString(), cardname.getText()
									.toString());
					if (msgMode.trim().contains("激活成功")) {
						bundle.putString("success", "success");
						message.setData(bundle);
						mHandler.sendMessage(message);
						// The success message is queued before finish is called, and the handler
						// shows its toast when it processes that message.
						Cardjihuo.this.finish();
					} else if (msgMode.trim().contains("alert")) {
						// Example: a body "Card used<script>alert(1)</script>" yields "Card used".
						// A body that contains "alert" but no "<" makes indexOf return -1, so
						// substring throws and the catch block posts isError instead.
						String aa = msgMode.trim().substring(0,
								msgMode.trim().indexOf("<"));
						bundle.putSerializable("msg", aa);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				} catch (Exception e) {
					isError = true;
					bundle.putBoolean("isError", isError);
					message.setData(bundle);
					mHandler.sendMessage(message);
				}

			}
		});
		card_jihuocancl = (ImageButton) findViewById(R.id.card_jihuocancl);
		card_jihuocancl.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Cardjihuo.this.finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Every message here is a fresh Message, so absent keys read as false from getBoolean
			// and null from getString.
			isError = msg.getData().getBoolean("isError");
			String userNameIsExists = msg.getData().getString(
					"userNameIsExists");
			String msgeMode = msg.getData().getString("msg");
			String emailIsExists = msg.getData().getString("emailIsExists");
			String success = msg.getData().getString("success");
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// 提交注册时的网络异常
			if (isError) {
				Toast toast = Toast.makeText(Cardjihuo.this,
						R.string.RegisterToaskMeshFail, Toast.LENGTH_LONG);
				toast.show();
			}
			if (userNameIsExists != null) {
				Toast.makeText(Cardjihuo.this, "卡号已被激活", Toast.LENGTH_LONG)
						.show();
			}
			if (emailIsExists != null) {
				Toast toast = Toast.makeText(Cardjihuo.this,
						R.string.emailIsExists, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 80, 80);
				toast.show();
			}

			// Messages built by the click handler keep what at 0 and fall to the default case.
			// That case shows the "msg" text, or an empty string when none was set. Codes 1–5, 8
			// and 9 come only from register's validation.
			if (success != null) {
				Toast.makeText(Cardjihuo.this, "    激活成功     ",
						Toast.LENGTH_LONG).show();
			} else {
				Toast toast = null;

				switch (msg.what) {
				case 9:
					// 密码格式不对
					toast = Toast
							.makeText(
									Cardjihuo.this,
									" 只能输入30个以内的字母、数字、下划线    ",
									Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;

				case 8:
					// 请输入正确的卡号
					toast = Toast.makeText(Cardjihuo.this, "  一卡通卡号应为8位数字     ",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;

				case 1:
					// 卡号为空
					toast = Toast.makeText(Cardjihuo.this, "    一卡通卡号不能为空     ",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;

				case 2:
					// 请输密码
					toast = Toast.makeText(Cardjihuo.this, " 一卡通密码不能为空      ",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;

				case 3:
					// 手机号码
					toast = Toast.makeText(Cardjihuo.this, "手机号码不能为空     ",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;

				case 4:
					// 姓名
					toast = Toast.makeText(Cardjihuo.this, " 真实姓名不能为空    ",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;
				case 5:
					// 手机位数
					toast = Toast.makeText(Cardjihuo.this, "  手机号码位数不对    ",
							Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;
				default:
					toast = Toast
							.makeText(Cardjihuo.this,
									msgeMode != null ? msgeMode.trim()
											.toString() : "", Toast.LENGTH_LONG);
					toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
					toast.show();
					break;
				}
			}
		}
	};

	// 激活
	private String register(String userName, String userPass, String phone,
			String name) throws Exception {

		// Checks run in this order: card number empty, card number not exactly eight digits,
		// password empty, password pattern, phone empty, phone pattern, name empty. The first
		// failure posts its code and returns "null"; for example, "1234567" fails matches() and
		// posts 8.
		Pattern patternNum = Pattern.compile("[0-9]{8,8}");
		Matcher mathcerName = patternNum.matcher(userName);

		// find() with both anchors still has to cover the whole string, so the phone must be 10
		// digits, or 11 digits starting with 1; "13800138000" passes.
		Pattern patternTeleNo = Pattern.compile("^1?\\d{10}$");
		Matcher mathcerTel = patternTeleNo.matcher(phone);

		Pattern patternPassword = Pattern.compile("[A-Za-z0-9]+${1,30}");
		Matcher mathcerPassword = patternPassword.matcher(userPass);

		if (userName.equals("")) {
			// 卡号为空
			mHandler.sendEmptyMessage(1);
			return "null";
		} else if (!mathcerName.matches()) {
			mHandler.sendEmptyMessage(8);
			return "null";
		} else if (userPass.equals("")) {
			// 密码为空
			mHandler.sendEmptyMessage(2);
			return "null";
		} else if (!mathcerPassword.matches()) {
			// 密码格式
			mHandler.sendEmptyMessage(9);
			return "null";
		} else if (phone.equals("")) {
			// 手机号
			mHandler.sendEmptyMessage(3);
			return "null";
		} else if (!mathcerTel.find()) {
			mHandler.sendEmptyMessage(5);
			return "null";
		}
		else

		if (name.equals("")) {
			// 真实姓名
			mHandler.sendEmptyMessage(4);
			return "null";
		} else {
			// 昵称经过两次URL编码
			String nickName = URLEncoder.encode(
					URLEncoder.encode(name, "UTF-8"), "UTF-8");
			String registerUrl = "http://activation.example/active.do?memberNum="
					+ userName + "&initPassword=" + userPass
					+ "&nickName=" + nickName
					+ "&mobile=" + phone;

			URL url = new URL(registerUrl);
			/* Open a connection to that URL. */
			final HttpURLConnection ucon = (HttpURLConnection) url
					.openConnection();
			// 30-second connect timeout; the response is requested when getInputStream is called.
			ucon.setConnectTimeout(30 * 1000);
			ucon.setRequestMethod("GET");
			ucon.setDoInput(true);
			ucon.setDoOutput(true);
			/* Define InputStreams to read from the URLConnection. */
			InputStream is_info;
			is_info = ucon.getInputStream();
			/* Read bytes to the Buffer until there is nothing more to read(-1). */
			ByteArrayOutputStream baf = new ByteArrayOutputStream();
			int current = 0;
			// Copies the body one byte at a time until read returns -1. new String then decodes it
			// with the platform default charset before the contains checks above.
			while ((current = is_info.read()) != -1) {
				baf.write((byte) current);
				baf.flush();
			}
			final byte[] data_info = baf.toByteArray();
			/* Close the input stream. */
			baf.close();

			is_info.close();

			return new String(data_info);
		}
	}
}
