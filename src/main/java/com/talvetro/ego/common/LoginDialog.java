/*
 * Builds a login dialog from the login layout, with three buttons. Login passes the typed name and
 * password, plus the caller's id, to a LoginFailureHandler, which then runs on a new thread.
 * Register closes the dialog and starts RigisterActivity. Cancel only closes it. The etUserName
 * and etPassword fields are set only inside loginDialogStyle, so that method must run before
 * anyone reads or fills them.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.talvetro.ego.model.UserData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.order.RigisterActivity;

/**
 * 
 * 登录dialog
 * 
 */
public class LoginDialog extends Dialog {

	private Activity mContext;

	public String flag = "null";

	// 用户名
	public EditText etUserName;
	// 密码
	public EditText etPassword;

	/**
	 * Static, so every dialog instance and LoginFailureHandler read and write the same value; the
	 * handler stores it after a successful login.
	 */
	public static UserData userData;
	
	public EditText getEtUserName() {
		return etUserName;
	}

	public EditText getEtPassword() {
		return etPassword;
	}

	public UserData getUserData() {
		return userData;
	}

	public LoginDialog(Activity context) {
		super(context);

		mContext = context;
	}

	/**
	 * Returns the builder rather than a dialog, so the caller calls show(). The id becomes the
	 * handler's scenicId: when it is non-null, a failed login reopens this dialog, and a
	 * successful one may open the comment dialog.
	 */
	public AlertDialog.Builder loginDialogStyle(final String id) {
		LayoutInflater factory = LayoutInflater.from(mContext);
		final View loginView = factory.inflate(R.layout.login, null);

		etUserName = (EditText) loginView
				.findViewById((R.id.etUserName));
		etPassword = (EditText) loginView
				.findViewById((R.id.etPassword));

		AlertDialog.Builder b = new AlertDialog.Builder(mContext).setTitle(
				R.string.loginTitle).setView(loginView);
		b.setPositiveButton(R.string.loginTitle,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The four-argument constructor shows a progress dialog at once, here on
						// the UI thread, before the login thread starts.
						LoginFailureHandler loginFailureHandler = new LoginFailureHandler(
								mContext, etUserName.getText().toString(),
								etPassword.getText().toString(), id);
						Thread loginThread = new Thread(loginFailureHandler);
						loginThread.start();

						userData = loginFailureHandler.getUserData();

					}
				});
		b.setNeutralButton(R.string.register,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();

						Intent intent = new Intent(mContext,
								RigisterActivity.class);
						mContext.startActivity(intent);
					}
				});

		b.setNegativeButton(R.string.cancel_1,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		return b;
	}
}
