/*
 * Performs a login off the UI thread and reports the outcome through mHandler. The Handler is
 * created without a Looper, so it runs on the thread that built this object. run() calls
 * UserLogin.userOrderLogin. A true result saves the user id in GlobalStatic and in a new UserData,
 * then posts a "success" bundle. A false result or an exception posts "isError". handleMessage
 * dismisses the progress dialog. On success it either finishes the screen or opens the comment
 * dialog, depending on scenicId; on failure it reopens a prefilled login dialog and shows a toast.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.LoginData;
import com.talvetro.ego.model.UserData;
import com.talvetro.ego.service.request.UserLogin;
import com.talvetro.ego.view.MyTabActivity;
import com.talvetro.ego.view.R;

public class LoginFailureHandler implements Runnable {

	public ProgressDialog proDialog;
	private String userName;
	private String password;
	private boolean isError;
	public String scenicId;
	/**
	 * Static and shared by all instances; only the value "comment" changes behaviour, by opening
	 * the comment dialog after a successful login.
	 */
	public static String flag = "null";

	private Activity mContext;
	ProgressDialog dialog;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {

			// An absent key gives false or null, so success bundles read as not-error and error
			// bundles have a null success.
			isError = msg.getData().getBoolean("isError");
			String success = msg.getData().getString("success");
			String name = msg.getData().getString("userName");

			if (proDialog != null)
				proDialog.dismiss();

			// Codes 1 and 2 are never set by run(), whose messages keep what 0. The private
			// handler is passed only to userOrderLogin, so these codes arrive from that call.
			switch (msg.what) {
			case 1:
				if (scenicId != null) {
					LoginDialog dialog = new LoginDialog(mContext);

					dialog.loginDialogStyle(scenicId).show();
					dialog.etPassword.setText(password);
					dialog.etUserName.setText(userName);
				}
				Toast.makeText(mContext, " 用户名不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			case 2:
				if (scenicId != null) {
					LoginDialog dialog = new LoginDialog(mContext);

					dialog.loginDialogStyle(scenicId).show();
					dialog.etPassword.setText(password);
					dialog.etUserName.setText(userName);
				}
				Toast.makeText(mContext, " 用户密码不能为空", Toast.LENGTH_LONG)
						.show();
				break;
			}

			if (success != null) {

				Toast.makeText(mContext, R.string.loginSuccess,
						Toast.LENGTH_LONG).show();

				GlobalStatic.menu_orderUsername = userName;
				GlobalStatic.menu_orderPassword = password;

				// Reads the UserData that run() set before sending the message, and publishes it
				// to the login dialog's static field.
				LoginDialog.userData = userData;

					if (scenicId == null) {

						if (GlobalStatic.temp_intent.equals("wdep")) {

							Intent intent = new Intent(mContext,
									MyTabActivity.class);
							mContext.startActivity(intent);
						}
					 else if(GlobalStatic.temp_intent.equals("track")){
						 Intent intent = new Intent();
						 mContext.setResult(8, intent);
					}

					// Runs whether temp_intent matched "wdep", "track" or neither.
					mContext.finish();

				} else {

					if (flag.equals("comment")) {
						CommentDialog dialog = new CommentDialog(mContext,
								scenicId, userData.getUserName());
						dialog.CommentShowDialog().show();
					}
				}

			} else if (isError == true) {

				// The name is present only for a false login result; an exception bundle has none.
				// Both branches act the same.
				if (name != null) {

					if (scenicId != null) {
						LoginDialog dialog = new LoginDialog(mContext);

						dialog.loginDialogStyle(scenicId).show();
						// 刷新登录界面的用户名和密码,让改用户名和密码为上次的
						dialog.etPassword.setText(password);
						dialog.etUserName.setText(userName);
					}
					Toast.makeText(mContext, "用户名或密码错误", Toast.LENGTH_LONG).show();
				} else {

					if (scenicId != null) {
						LoginDialog dialog = new LoginDialog(mContext);

						dialog.loginDialogStyle(scenicId).show();
						// 刷新登录界面的用户名和密码,让改用户名和密码为上次的
						dialog.etPassword.setText(password);
						dialog.etUserName.setText(userName);
					}

					Toast.makeText(mContext, "用户名或密码错误", Toast.LENGTH_LONG).show();
				}

			}

		}
	};

	private UserData userData = null;

	/**
	 * The given ProgressDialog goes into dialog, not proDialog, so handleMessage dismisses only
	 * the dialog made by the other constructor.
	 */
	public LoginFailureHandler(Activity mContext, String userName,
			String password, String scenicid, ProgressDialog dialog) {
		this.scenicId = scenicid;
		this.mContext = mContext;
		this.userName = userName;
		this.password = password;
		this.dialog = dialog;
	}

	public LoginFailureHandler(Activity mContext, String userName,
			String password, String scenicid) {
		this.scenicId = scenicid;
		this.mContext = mContext;
		this.userName = userName;
		this.password = password;

		proDialog = ProgressDialog.show(mContext,
				mContext.getString(R.string.loginLodingTitle),
				mContext.getString(R.string.logLodingContent));

		// Lets the user close the progress dialog with the back key.
		proDialog.setCancelable(true);
	}

	public UserData getUserData() {
		return userData;
	}

	@Override
	public void run() {
		String userName = this.userName;
		String password = this.password;
		Message message = new Message();
		Bundle bundle = new Bundle();

		try {

			LoginData msgModel = UserLogin.userOrderLogin(userName, password,
					mHandler);
			// With a null result, nothing is posted and handleMessage does not run.
			if (msgModel != null) {
				if (msgModel.isResult()) {
					userData = new UserData();

					GlobalStatic.menu_orderUserId = msgModel.getUser_id();

					userData.setUserName(msgModel.getUser_id());

					bundle.putString("success", msgModel.getUser_id());
					message.setData(bundle);

					mHandler.sendMessage(message);

				} else {
					isError = true;
					bundle.putBoolean("isError", isError);
					bundle.putString("userName", userName);

					message.setData(bundle);

					mHandler.sendMessage(message);
				}
			}

		} catch (Exception e) {
			isError = true;
			bundle.putBoolean("isError", isError);
			message.setData(bundle);
			mHandler.sendMessage(message);
		}
	}
}
