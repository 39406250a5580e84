/*
 * Shows a registration form in an AlertDialog and sends the entered account to a registration
 * service on a background thread. registerDialog inflates the form and binds this instance's three
 * EditText fields. The submit button checks the input, and on any failed check it builds a fresh
 * RegisterDialog refilled with the typed text. Valid input starts RegisterThread, which stores the
 * sent values in ruserName, rpassword and remail, calls register and posts a Bundle to mHandler.
 * The handler closes the progress dialog, shows a toast and either reopens the form or, on
 * success, finishes the activity.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvetro.ego.model.RegisterInfoData;
import com.talvetro.ego.service.request.UserRegister;
import com.talvetro.ego.view.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegisterDialog extends Dialog {

	private final Activity mContext;
	private EditText userName;
	private EditText password;
	private EditText email;
	private String ruserName;
	private String rpassword;
	private String remail;
	private LinearLayout linearLayout;
	private ProgressDialog progressDialog;
	/**
	 * Set from each handler message and by RegisterThread before it posts; a message without the
	 * "isError" key reads back as false.
	 */
	private boolean isError = false;
	/**
	 * Checked against "comment" only on success; any other value leaves LoginFailureHandler's flag
	 * untouched.
	 */
	public String flag = "null";
	/**
	 * A null id makes the constructor show a progress dialog at once and selects the branches that
	 * dismiss it. A non-null id, including this default "null" text, makes reopened forms call
	 * show() and makes RegisterThread read the text fields directly.
	 */
	public String id = "null";

	/**
	 * 用于处理注册接口返回的注册结果
	 */
	private Handler mHandler = new Handler() {

		// Runs on the looper of the thread that constructed this dialog, so RegisterThread can
		// post from the background while the UI work here stays on that thread. Each non-null key
		// is handled in turn, then msg.what is checked.
		@Override
		public void handleMessage(Message msg) {

			isError = msg.getData().getBoolean("isError");
			String userName = msg.getData().getString("userName");
			String password = msg.getData().getString("password");
			String email = msg.getData().getString("email");
			String userNameIsExists = msg.getData().getString("userNameIsExists");
			String emailIsExists = msg.getData().getString("emailIsExists");
			String success = msg.getData().getString("success");
			// progressDialog is null when id was non-null and no submit has opened one yet.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (isError) {
				// The error path opens a new empty form; unlike the "exists" cases below, it does
				// not restore the typed values.
				if (id != null) {
					RegisterDialog r = new RegisterDialog(mContext, id);
					r.registerDialog().show();
				} else {
					RegisterDialog r = new RegisterDialog(mContext,
							null);
					r.progressDialog.dismiss();
					r.registerDialog();

				}
				Toast.makeText(mContext,
						R.string.RegisterToaskMeshFail, Toast.LENGTH_LONG)
						.show();
			}

			if (userNameIsExists != null) {
				Toast.makeText(mContext, R.string.userNameIsExists,
						Toast.LENGTH_LONG).show();
				
				RegisterDialog r;
				if (id != null) {
					r = new RegisterDialog(mContext, id);
					r.registerDialog().show();
				} else {
					r = new RegisterDialog(mContext, null);
					r.progressDialog.dismiss();
					r.registerDialog();
				}
				// Refills the form from the values RegisterThread stored before calling the
				// service, so the user need not type them again.
				r.password.setText(rpassword);
				r.email.setText(remail);
				r.userName.setText(ruserName);
			}

			if (emailIsExists != null) {
				Toast.makeText(mContext, R.string.emailIsExists,
						Toast.LENGTH_LONG).show();
				RegisterDialog r;
				if (id != null) {
					r = new RegisterDialog(mContext, id);
					r.registerDialog().show();
				} else {
					r = new RegisterDialog(mContext, null);
					r.progressDialog.dismiss();
					r.registerDialog();
				}
				r.password.setText(rpassword);
				r.email.setText(remail);
				r.userName.setText(ruserName);
			}

			if (success != null) {
				Toast.makeText(mContext, R.string.registerSuccess,
						Toast.LENGTH_LONG).show();
				// On success the host activity ends; when flag is "comment", that value is copied
				// to LoginFailureHandler's static flag.
				mContext.finish();
				
				if (flag.equals("comment")) {
					LoginFailureHandler.flag = "comment";
				}
			}

			// Codes 1 to 3 reopen the form with a toast and refill it from the saved values; any
			// other code, including the default 0, does nothing here.
			switch (msg.what) {
			// 用户名异常时的处理
			case 1:
				Toast.makeText(mContext, "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
				// r is declared in case 1 and reused by cases 2 and 3, because all cases share the
				// scope of the switch block.
				RegisterDialog r;
				if (id != null) {
					r = new RegisterDialog(mContext, id);
					r.registerDialog().show();
				} else {
					r = new RegisterDialog(mContext, null);
					r.progressDialog.dismiss();
					r.registerDialog();
				}
				r.password.setText(rpassword);
				r.email.setText(remail);
				r.userName.setText(ruserName);
				break;
			// 密码异常的处理
			case 2:
				Toast.makeText(mContext, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_LONG).show();
				if (id != null) {
					r = new RegisterDialog(mContext, id);
					r.registerDialog().show();
				} else {
					r = new RegisterDialog(mContext, null);
					r.progressDialog.dismiss();
					r.registerDialog();
				}
				r.password.setText(rpassword);
				r.email.setText(remail);
				r.userName.setText(ruserName);
				break;
			// 确认密码不一致的处理
			case 3:
				Toast.makeText(mContext, "\u91cd\u590d\u5bc6\u7801\u4e0d\u76f8\u540c", Toast.LENGTH_LONG).show();
				if (id != null) {
					r = new RegisterDialog(mContext, id);
					r.registerDialog().show();
				} else {
					r = new RegisterDialog(mContext, null);
					r.progressDialog.dismiss();
					r.registerDialog();
				}
				r.password.setText(rpassword);
				r.email.setText(remail);
				r.userName.setText(ruserName);
				break;
			}
		}
	};

	/**
	 * With a null id the progress dialog appears before registerDialog runs, which is why the
	 * reopen paths dismiss it right after construction.
	 */
	public RegisterDialog(Activity context, String id) {
		super(context);
		mContext = context;
		if (id == null) {
			progressDialog = ProgressDialog.show(mContext, null,
					mContext.getString(R.string.registerRequest));
		}
		this.id = id;
	}

	/**
	 * Each call rebinds userName, password and email to a newly inflated view, so later code acts
	 * on the most recently built form. It returns the builder and discards the result of create(),
	 * so callers still need show().
	 */
	public AlertDialog.Builder registerDialog() {
		// 生成注册框
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View registerView = inflater.inflate(R.layout.register, null);

		userName = (EditText) registerView.findViewById(R.id.etRegUserName);
		password = (EditText) registerView.findViewById(R.id.etRegPassword);
		email = (EditText) registerView.findViewById(R.id.etRegEmail);

		// 根据屏幕大小定义LinearLayout的宽高
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		// With widthPixels 480, width is 440, which gives 160 px for rows 1, 3 and 5 and 260 px
		// for rows 2, 4 and 6, or 420 px per pair.
		int width = dm.widthPixels - 40;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				width / 2 - 60, LinearLayout.LayoutParams.WRAP_CONTENT);
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				width / 2 + 40, LinearLayout.LayoutParams.WRAP_CONTENT);
		registerView.findViewById(R.id.linearlayout1).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout2).setLayoutParams(params1);
		registerView.findViewById(R.id.linearlayout3).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout4).setLayoutParams(params1);
		registerView.findViewById(R.id.linearlayout5).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout6).setLayoutParams(params1);
		// INVISIBLE hides rows 7 to 9 but keeps their space in the layout.
		registerView.findViewById(R.id.linearlayout7).setVisibility(View.INVISIBLE);
		registerView.findViewById(R.id.linearlayout8).setVisibility(View.INVISIBLE);
		registerView.findViewById(R.id.linearlayout9).setVisibility(View.INVISIBLE);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setTitle(R.string.register);

		builder.setView(registerView);

		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {

					// The checks run in order: user name empty, user name not matching the
					// pattern, password empty, third field empty, third field different from the
					// password. The first failed check shows a toast and reopens the form with the
					// typed text.
					public void onClick(DialogInterface dialog, int which) {
						try {
							String userNameStr = userName.getText().toString()
									.trim();
							String pwdStr = password.getText().toString().trim();
							String emailStr = email.getText().toString().trim();

							// The pattern is applied to userNameStr, so a name passes only in
							// address shape: letters, digits or underscores, then @, then dotted
							// host labels ending in two or more letters. The ^ and $ anchors make
							// find() require the whole string to match.
							Pattern p = Pattern
									.compile("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
							Matcher m = p.matcher(userNameStr);

							RegisterDialog r;
							// 用户名异常时的处理
							if (userNameStr == null || "".equals(userNameStr)) {
								Toast.makeText(mContext, "\u7528\u6237\u540d\u4e0d\u80fd\u4e3a\u7a7a!",
										Toast.LENGTH_LONG).show();
								if (id != null) {
									r = new RegisterDialog(mContext, id);
									r.registerDialog().show();
								} else {
									r = new RegisterDialog(mContext,
											null);
									r.progressDialog.dismiss();
									r.registerDialog();
								}
								r.password.setText(pwdStr);
								r.email.setText(emailStr);
								r.userName.setText(userNameStr);

							} else {
								if (!m.find()) {
									Toast.makeText(mContext, "\u8f93\u5165\u7684\u90ae\u7bb1\u683c\u5f0f\u6709\u8bef",
											Toast.LENGTH_LONG).show();
									if (id != null) {
										r = new RegisterDialog(
												mContext, id);
										r.registerDialog().show();
									} else {
										r = new RegisterDialog(
												mContext, null);
										r.progressDialog.dismiss();
										r.registerDialog();
									}
									r.password.setText(pwdStr);
									r.email.setText(emailStr);
									r.userName.setText(userNameStr);

								} else {
									// 密码异常的处理
									if (pwdStr == null || "".equals(pwdStr)) {
										Toast.makeText(mContext, "\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!",
												Toast.LENGTH_LONG).show();
										if (id != null) {
											r = new RegisterDialog(
													mContext, id);
											r.registerDialog().show();
										} else {
											r = new RegisterDialog(
													mContext, null);
											r.progressDialog.dismiss();
											r.registerDialog();
										}
										r.password.setText(pwdStr);
										r.email.setText(emailStr);
										r.userName.setText(userNameStr);
									} else {
										if (emailStr == null
												|| "".equals(emailStr)) {
											Toast.makeText(mContext,
													"\u786e\u8ba4\u5bc6\u7801\u4e0d\u80fd\u4e3a\u7a7a!",
													Toast.LENGTH_LONG).show();
											if (id != null) {
												r = new RegisterDialog(
														mContext, id);
												r.registerDialog().show();
											} else {
												r = new RegisterDialog(
														mContext, null);
												r.progressDialog.dismiss();
												r.registerDialog();
											}
											r.password.setText(pwdStr);
											r.email.setText(emailStr);
											r.userName.setText(userNameStr);
										} else {
											// 两次密码输入不一致的处理
											if (!pwdStr.equals(emailStr)) {
												Toast.makeText(mContext,
														"\u4e24\u6b21\u5bc6\u7801\u8f93\u5165\u4e0d\u4e00\u81f4",
														Toast.LENGTH_LONG).show();
												if (id != null) {
													r = new RegisterDialog(
															mContext, id);
													r.registerDialog().show();
												} else {
													r = new RegisterDialog(
															mContext, null);
													r.progressDialog.dismiss();
													r.registerDialog();
												}
												r.password.setText(pwdStr);
												r.email.setText(emailStr);
												r.userName.setText(userNameStr);
											} else {
												// Making it cancelable lets the back key close the
												// progress dialog while the request runs; otherwise
												// the handler dismisses it.
												progressDialog = ProgressDialog
														.show(mContext,
																null,
																mContext.getString(R.string.registerRequest));
												progressDialog
														.setCancelable(true);
												// RegisterThread gets nulls. With a non-null id it
												// reads the fields itself; with a null id these
												// nulls are the values it sends.
												new Thread(
														new RegisterThread(
																null, null,
																null)).start();
											}
										}

									}
								}
							}
						} catch (Exception e) {
							// Any exception during the checks is only printed; the dialog has
							// already closed when the button was pressed.
							e.printStackTrace();
						}

					}
				});

		// Cancel goes back to the login dialog and passes on the same id.
		builder.setNegativeButton(R.string.cancel_1,
				new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 返回登录框
						LoginDialog l = new LoginDialog(mContext);
						l.loginDialogStyle(id).show();
					}
				}).create();
		return builder;
	}

	/**
	 * 调用注册接口获取注册结果
	 */
	private RegisterInfoData register(String username, String password,
			String emailaddress) throws Exception {

		// The service receives null as its third argument; emailaddress is not passed on.
		RegisterInfoData in = UserRegister.userRegister(username, password,
				null);

		return in;
	}

	/**
	 * Makes the service call off the UI thread and reports through mHandler, using the same Bundle
	 * keys that handleMessage reads.
	 */
	public class RegisterThread implements Runnable {

		private String stsusername;
		private String stspasswrod;
		private String stsemail;

		public RegisterThread(String username, String passwrod, String email) {
			this.stsusername = username;
			this.stspasswrod = passwrod;
			this.stsemail = email;
		}

		@Override
		public void run() {

			// 新建消息和数据集
			Message message = new Message();
			Bundle bundle = new Bundle();
			try {
				RegisterInfoData msgMode;
				// With a non-null id the values are read from this instance's EditText fields on
				// the worker thread; otherwise the constructor arguments are used. Either way they
				// are stored in the outer fields first, so the handler can refill a reopened form.
				if (id != null) {
					ruserName = userName.getText().toString();
					rpassword = password.getText().toString();
					remail = email.getText().toString();
					msgMode = register(userName.getText().toString(), password
							.getText().toString(), null);
				} else {
					ruserName = stsusername;
					rpassword = stspasswrod;
					remail = stsemail;
					msgMode = register(stsusername, stspasswrod, null);
				}
				// The message must parse as an int: 1 means success and any other number sets
				// isError. Text that is not a number throws into the catch below. A null result
				// posts no message.
				if (msgMode != null) {
					int code = Integer.parseInt(msgMode.getMessage());
					if (code == 1) {
						bundle.putString("success", "success");
						message.setData(bundle);
						mHandler.sendMessage(message);
					} else {
						isError = true;
						bundle.putBoolean("isError", isError);
						message.setData(bundle);
						mHandler.sendMessage(message);
					}
				}
			} catch (Exception e) {
				// Any exception from register or from parseInt is reported as an isError message.
				isError = true;
				bundle.putBoolean("isError", isError);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		}
	}

}
