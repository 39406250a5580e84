/*
 * Builds a card-activation form with card number, card password, phone and real name fields,
 * validates the input and sends the activation request on a background thread, then reports each
 * outcome as a toast on the UI thread. registerDialog inflates the layout and binds the four
 * EditText fields. Its submit button shows a progress dialog and starts RegisterThread. That
 * thread copies the field values into the r* fields, calls register and maps the response text to
 * handler messages. For each failure the handler dismisses the progress dialog and opens a new
 * FreeCardRDialog pre-filled from the r* fields, so the user can retry without retyping.
 */
package com.talvetro.ego.common;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.view.R;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FreeCardRDialog extends Dialog {


	private Context mContext;
	
	private LinearLayout linearLayout;
	private ProgressDialog progressDialog;
	private EditText userName,password,email,realname;
	private boolean isError = false;
	/**
	 * These hold the last submitted values. The handler copies them into every retry form, so
	 * RegisterThread sets them before calling register.
	 */
	private String ruserName,rpassword,remail,rrealname;

	public String flag = "null";
	

	/**
	 * Both the Bundle keys and msg.what are checked on every message, so a single message could
	 * trigger more than one branch. Messages built with sendEmptyMessage carry an empty Bundle, so
	 * only their what case applies.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			
			// getBoolean returns false when the key is absent, so any message without "isError"
			// resets the flag to false.
			isError = msg.getData().getBoolean("isError");
			String userName = msg.getData().getString("userName");
			String password = msg.getData().getString("password");
			String email = msg.getData().getString("email");
			String realname = msg.getData().getString("realname");
			String userNameIsExists = msg.getData().getString("userNameIsExists");
			String emailIsExists = msg.getData().getString("emailIsExists");
			String success=msg.getData().getString("success");
		
			// Stays null until the submit button has been pressed once.
			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (isError) {
				FreeCardRDialog dialog = new FreeCardRDialog(mContext);
				dialog.registerDialog().show();

				dialog.password.setText(rpassword);
				dialog.userName.setText(ruserName);
				dialog.realname.setText(rrealname);
				dialog.email.setText(remail);

				Toast.makeText(mContext, R.string.RegisterToaskMeshFail,
						Toast.LENGTH_LONG).show();

			}

			if (userNameIsExists != null) {

				FreeCardRDialog dialog = new FreeCardRDialog(mContext);
				dialog.registerDialog().show();

				Toast.makeText(mContext,  "卡号已被激活"  , Toast.LENGTH_LONG)
						.show();

				dialog.password.setText(rpassword);
				dialog.userName.setText(ruserName);
				dialog.realname.setText(rrealname);
				dialog.email.setText(remail);

			}

			if (emailIsExists != null) {

				FreeCardRDialog dialog = new FreeCardRDialog(mContext);
				dialog.registerDialog().show();

				Toast toast = Toast.makeText(mContext,
						R.string.emailIsExists, Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 80, 80);
				toast.show();

				dialog.password.setText(rpassword);
				dialog.userName.setText(ruserName);
				dialog.realname.setText(rrealname);
				dialog.email.setText(remail);

			}
			if (success != null) {
				Toast.makeText(mContext, "    激活成功     ", Toast.LENGTH_LONG)
				.show();
			}
			

			// Cases 1 to 5 and 8 come from the validation in register, while 6 and 7 come from the
			// server text matched in RegisterThread. Bundle-only messages keep what 0 and fall to
			// default.
			switch (msg.what) {
			case 1:
				FreeCardRDialog dialog1 = new FreeCardRDialog(mContext);
				dialog1.registerDialog().show();
				dialog1.password.setText(rpassword);
				dialog1.userName.setText(ruserName);
				dialog1.realname.setText(rrealname);
				dialog1.email.setText(remail);		
				Toast toast1 = Toast.makeText(mContext, "    一卡通卡号不能为空     ",
						Toast.LENGTH_LONG);
				toast1.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast1.show();
				break;
			case 2:
				FreeCardRDialog dialog2 = new FreeCardRDialog(mContext);
				dialog2.registerDialog().show();
				dialog2.password.setText(rpassword);
				dialog2.userName.setText(ruserName);
				dialog2.realname.setText(rrealname);
				dialog2.email.setText(remail);
		
				Toast toast2 = Toast.makeText(mContext, " 一卡通密码不能为空      ",
						Toast.LENGTH_LONG);
				toast2.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast2.show();
				break;
			case 3:
				FreeCardRDialog dialog3 = new FreeCardRDialog(mContext);
				dialog3.registerDialog().show();
				dialog3.password.setText(rpassword);
				dialog3.userName.setText(ruserName);
				dialog3.realname.setText(rrealname);
				dialog3.email.setText(remail);
		
				Toast toast3 = Toast.makeText(mContext, "手机号码不能为空     ",
						Toast.LENGTH_LONG);
				toast3.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast3.show();
				break;
			case 4:
				FreeCardRDialog dialog4 = new FreeCardRDialog(mContext);
				dialog4.registerDialog().show();
				dialog4.password.setText(rpassword);
				dialog4.userName.setText(ruserName);
				dialog4.realname.setText(rrealname);
				dialog4.email.setText(remail);
	
				Toast toast4 = Toast.makeText(mContext, " 真实姓名不能为空    "
						, Toast.LENGTH_LONG);
				toast4.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast4.show();
				break;

			case 5:
				FreeCardRDialog dialog5 = new FreeCardRDialog(mContext);
				dialog5.registerDialog().show();
				dialog5.password.setText(rpassword);
				dialog5.userName.setText(ruserName);
				dialog5.realname.setText(rrealname);
				dialog5.email.setText(remail);
		
				Toast toast5 = Toast.makeText(mContext, "  手机号码位数不对    ",
						Toast.LENGTH_LONG);
				toast5.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast5.show();
				break;
			case 6:
				FreeCardRDialog dialog6= new FreeCardRDialog(mContext);
				dialog6.registerDialog().show();
				dialog6.password.setText(rpassword);
				dialog6.userName.setText(ruserName);
				dialog6.realname.setText(rrealname);
				dialog6.email.setText(remail);
		
				Toast toast6 = Toast.makeText(mContext, "   此卡号未登记      ",
						Toast.LENGTH_LONG);
				toast6.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast6.show();
				break;
			case 7:
				FreeCardRDialog dialog7 = new FreeCardRDialog(mContext);
				dialog7.registerDialog().show();
				dialog7.password.setText(rpassword);
				dialog7.userName.setText(ruserName);
				dialog7.realname.setText(rrealname);
				dialog7.email.setText(remail);
		
				Toast toast7 = Toast.makeText(mContext, "   卡的初始密码输入不正确     ",
						Toast.LENGTH_LONG);
				toast7.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast7.show();
				break;
			case 8:
				FreeCardRDialog dialog8 = new FreeCardRDialog(mContext);
				dialog8.registerDialog().show();
				dialog8.password.setText(rpassword);
				dialog8.userName.setText(ruserName);
				dialog8.realname.setText(rrealname);
				dialog8.email.setText(remail);
		
				Toast toast8 = Toast.makeText(mContext, "  一卡通卡号至少8位数字     ",
						Toast.LENGTH_LONG);
				toast8.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 50);
				toast8.show();
				break;
			
			default:
				break;
			}
		}
	};

	/**
	 * mContext is used to inflate the layout, show toasts and build each retry dialog.
	 */
	public FreeCardRDialog(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * Each call inflates a new view and rebinds userName, password, email and realname. The
	 * handler must therefore call it before setText on a new dialog's fields, or those fields are
	 * still null.
	 */
	public AlertDialog.Builder registerDialog() {

		View registerView = LayoutInflater.from(mContext).inflate(
				R.layout.register, null);

		userName = (EditText) registerView.findViewById(R.id.etRegUserName);
		
		TextView tvUser =(TextView) registerView.findViewById(R.id.tvRegUserName);
		// The labels are overwritten in code so the register layout carries the activation
		// wording. The field named email holds the phone number.
		tvUser.setText("一卡通卡号");
		TextView tvPass = (TextView) registerView.findViewById(R.id.tvRegPassword);
		tvPass.setText("一卡通密码");
		TextView tvEmail = (TextView) registerView.findViewById(R.id.tvRegEmail);
		tvEmail.setText("手机号码");
		password = (EditText) registerView.findViewById(R.id.etRegPassword);
		email = (EditText) registerView.findViewById(R.id.etRegEmail);
		realname=  (EditText) registerView.findViewById(R.id.etRegname);
		

		DisplayMetrics dm = this.mContext.getResources().getDisplayMetrics();
		// The value is taken from the screen width. Example: widthPixels 1080 gives 1040, so the
		// narrow params are 1040/2-60 = 460 px wide and the wide params 1040/2+40 = 560 px.
		int screenHeight = dm.widthPixels - 40;

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				(screenHeight / 2 - 60),
				LinearLayout.LayoutParams.WRAP_CONTENT);

		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
				(screenHeight / 2 + 40),
				LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Odd-numbered containers get the narrow width and even-numbered ones the wide width.
		registerView.findViewById(R.id.linearlayout1).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout2).setLayoutParams(params1);
		registerView.findViewById(R.id.linearlayout3).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout4).setLayoutParams(params1);
		registerView.findViewById(R.id.linearlayout5).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout6).setLayoutParams(params1);
		registerView.findViewById(R.id.linearlayout7).setLayoutParams(params);
		registerView.findViewById(R.id.linearlayout8).setLayoutParams(params1);
	

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("一卡通激活");

		builder.setView(registerView);
		builder.setInverseBackgroundForced(false);

		builder.setPositiveButton(R.string.submit,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							progressDialog = ProgressDialog
									.show(mContext,
											null,
											mContext.getString(R.string.registerRequest));
							// Back can dismiss the spinner, but the worker thread keeps running
							// and still posts its result.
							progressDialog.setCancelable(true);
							Thread thread = new Thread(new RegisterThread());
							thread.start();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

		builder.setNegativeButton(R.string.cancel_1,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						FreeCardRDialog.this.cancel();
					}
				});
		builder.create();

		return builder;
	}

	/**
	 * Returns the server's response body, or "null" after posting a validation code. The checks
	 * run in a fixed order, so only the first failure is reported. Example: with both phone and
	 * real name empty, only message 3 is sent.
	 */
	private String register(String username, String password, String phone,
			String realname) throws Exception {
		
		// Matches one digit, six or more digits, then a final digit, anchored at both ends, so the
		// input must be all digits and at least 8 long. "1234567" fails and sends 8, while
		// "12345678" passes.
		Pattern p1 = Pattern.compile("(^[\\d])([\\d]{6,})([\\d]$)");
		Matcher m1= p1.matcher(username); 
		
		// An optional leading 1 followed by exactly ten digits, so 10 or 11 digits are accepted.
		// "13800138000" passes and "12345" sends 5.
		Pattern p = Pattern.compile("^1?\\d{10}$");
		Matcher m= p.matcher(phone); 
			
		

		if (username.equals("")) {
			mHandler.sendEmptyMessage(1);

		} else if (password.equals("")) {
			mHandler.sendEmptyMessage(2);

		} else if (phone.equals("")) {

			mHandler.sendEmptyMessage(3);
		} else if (realname.equals("")) {
			mHandler.sendEmptyMessage(4);
		}else if (!m1.find() ) {
			mHandler.sendEmptyMessage(8);
		}else if (!m.find()){
			
			mHandler.sendEmptyMessage(5);
		} 
		else {
			
						
			// the name is URL-encoded twice
			realname = java.net.URLEncoder.encode(realname, "UTF-8");
			realname = java.net.URLEncoder.encode(realname, "UTF-8");

			// The card number and phone go in unencoded. Both have already matched digit-only
			// patterns.
			String strUrl = "http://mobile.cardservice.example/active.do?" + "memberNum="
					+ username + "&initPassword=" + URLEncoder.encode(password, "UTF-8") + "&nickName="
					+ realname + "&mobile=" + phone;
			URL url = new URL(strUrl);

			// openConnection() 创建连接
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(30000); // 设置连接超时
			conn.setRequestMethod("GET");
			conn.setDoInput(true);
			conn.setDoOutput(true);

			InputStream instream = null;
			try {
				instream = conn.getInputStream();

				ByteArrayOutputStream out = new ByteArrayOutputStream();
				int len;
				while (true) {
					// Reads one byte at a time until read returns -1 at end of stream.
					len = instream.read();
					if (len == -1)
						break;
					out.write(len);
					out.flush();
				}

				byte[] b = out.toByteArray();
				out.close();
				
				// Decodes with the platform default charset, which is UTF-8 on Android. The
				// contains checks in RegisterThread match Chinese text against this result.
				return new String(b);
			} finally {
				if (instream != null) {
					instream.close();
				}
				conn.disconnect();
			}
		}

		// The "null" text matches none of the phrases RegisterThread looks for, so nothing beyond
		// the validation message is posted.
		return "null";
	}
	
	/**
	 * Runs on the worker thread started by the submit button. It tests the response in order for
	 * the success phrase, the unregistered card, the already-activated card and the wrong initial
	 * password.
	 */
	class RegisterThread implements Runnable {
		
		public void run() {
			String msgMode;
			Message message = new Message();

			Bundle bundle = new Bundle();

			try {

				// Saved before the network call so the handler can refill retry forms even if
				// register throws.
				ruserName = userName.getText().toString();
				rpassword = password.getText().toString();
				remail = email.getText().toString();
				rrealname =realname.getText().toString();
				msgMode = register(userName.getText().toString(),
						password.getText().toString(), email.getText()
								.toString(), realname.getText().toString());

				// Matching uses substrings, so any text around the phrase in the response still
				// matches.
				if ((msgMode.trim()).contains("激活成功")) {

					bundle.putString("userName", userName.getText().toString());
					bundle.putString("password", password.getText().toString());
					bundle.putString("email", email.getText().toString());
					bundle.putString("realname", realname.getText().toString());
					bundle.putString("success", "success");
					message.setData(bundle);
					// The message keeps what 0, so the handler shows only the success toast.
					mHandler.sendMessage(message);

				} else if ( (msgMode.trim()).contains(("此卡号未登记"))) {

					bundle.putString("userName", userName.getText().toString());
					bundle.putString("password", password.getText().toString());
					bundle.putString("email", email.getText().toString());
					bundle.putString("realname", realname.getText().toString());
					// The what-6 case refills the retry form from the r* fields, not from message
					// data.
					mHandler.sendEmptyMessage(6);

				}else if ((msgMode.trim()).contains(("可能已被激活了"))) {

					bundle.putString("userName", userName.getText().toString());
					bundle.putString("password", password.getText().toString());
					bundle.putString("email", email.getText().toString());
					bundle.putString("realname", realname.getText().toString());
					
					// This key drives the handler's already-activated branch, which reopens the
					// form with the r* values.
					bundle.putString("userNameIsExists", "userNameIsExists");
					message.setData(bundle);
					mHandler.sendMessage(message);

				} else if ((msgMode.trim()).contains(("卡的初始密码输入不正确"))) {
					mHandler.sendEmptyMessage(7);
				}
			} catch (Exception e) {

				bundle.putString("userName", userName.getText().toString());
				bundle.putString("password", password.getText().toString());
				bundle.putString("email", email.getText().toString());
				bundle.putString("realname", realname.getText().toString());
				// Any exception from validation, encoding, connecting or reading ends here. The
				// isError entry makes the handler rebuild the form and show the failure toast.
				isError = true;
				bundle.putBoolean("isError", isError);

				message.setData(bundle);
				mHandler.sendMessage(message);
			}

		}
	}
	
}
