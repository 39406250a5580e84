/*
 * Sends a forgotten-password request for one user name on a background thread and reports the
 * server's numeric reply as a toast on the UI thread. RegisterThread takes the name from the
 * dialog's EditText fields when id is non-null, and otherwise from its own constructor argument.
 * It calls UserRegister.userForgetPassword, dismisses the optional ProgressDialog and posts what
 * 1, 2 or 3 to mHandler. On success the handler finishes the host activity and, when flag is
 * "comment", copies that value into LoginFailureHandler.flag.
 */
package com.talvetro.ego.common;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvetro.ego.model.RegisterInfoData;
import com.talvetro.ego.service.request.UserRegister;
import com.talvetro.ego.view.R;

public class ForgetPasswordDialog extends Dialog {
	private final Activity mContext;

	private LinearLayout linearLayout;
	private ProgressDialog progressDialog;
	private EditText userName, password, email;
	private boolean isError = false;
	private String ruserName, rpassword, remail;
	public String flag = "null";
	public String id="null";
	ProgressDialog dialog;

	/**
	 * Bound to the looper of the thread that builds the dialog. what 1 means server code 1, 2
	 * means code 2, and 3 covers any other code or an exception thrown in RegisterThread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, "成功获取密码，请注意查收短信", Toast.LENGTH_LONG)
						.show();
				mContext.finish();
				// Only the "comment" value is forwarded, so any other flag leaves
				// LoginFailureHandler.flag as it was.
				if (flag.equals("comment")) {
					LoginFailureHandler.flag = "comment";
				}
				break;
			case 2:
				Toast.makeText(mContext, "获取失败，该手机号不存在", Toast.LENGTH_LONG)
						.show();
				break;
			case 3:
				Toast.makeText(mContext, R.string.RegisterToaskMeshFail,
						Toast.LENGTH_LONG).show();
				break;
			default:
				break;
			}
		}
	};

	public ForgetPasswordDialog(Activity context, String id) {
		super(context);
		mContext = context;
		this.id = id;
	}

	/**
	 * With id set to null, RegisterThread uses the name passed to its own constructor, and it
	 * dismisses the given ProgressDialog once the request ends.
	 */
	public ForgetPasswordDialog(Activity context, ProgressDialog dialog) {
		super(context);
		mContext = context;
		this.dialog=dialog;
		this.id = null;
	}

	private RegisterInfoData register(String username) throws Exception {
		RegisterInfoData in = UserRegister.userForgetPassword(username);
		return in;
	}

	public class RegisterThread implements Runnable {
		private String stsusername;
		
		public RegisterThread(String ssuserName) {
			this.stsusername = ssuserName;
		}
		public void run() {
			RegisterInfoData msgMode;
			Message message = new Message();

			Bundle bundle = new Bundle();

			try {
				
				if (id != null) {
					ruserName = userName.getText().toString();
					rpassword = password.getText().toString();
					remail = email.getText().toString();
					msgMode = register(userName.getText().toString());
				} else {
					ruserName =stsusername;
					msgMode = register(stsusername);
					
				}

				if(dialog !=null){
					dialog.dismiss();
				}
				if (msgMode != null) {
					
					// getMessage must hold an integer string, because parseInt throws on anything
					// else and the catch then posts message 3. When msgMode is null, no message is
					// posted.
					int code = Integer.parseInt(msgMode.getMessage());
					if (code == 1) {
						mHandler.sendEmptyMessage(1);
					} else if (code == 2) {
						mHandler.sendEmptyMessage(2);
					} else {
						mHandler.sendEmptyMessage(3);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if(dialog !=null){
					dialog.dismiss();
				}
				isError = true;
				bundle.putBoolean("isError", isError);

				message.setData(bundle);
				message.what = 3;
				mHandler.sendMessage(message);
			}
			
			
		}
	}
}
