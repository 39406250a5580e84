/*
 * A dialog tied to an Activity that runs a phone-number registration and reports the result.
 * RegisterThread sends the request and passes the server's numeric reply to mHandler. The handler
 * dismisses the given progress dialog and shows a toast for the result. On success it also
 * finishes the activity.
 */
package com.talvetro.ego.common.order;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.R;

/**
 * 手机号注册（订票网站），密码由短信发到该手机
 */
public class RegisterDialog extends Dialog {
	private final Activity mContext;
	private ProgressDialog dialog;

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (dialog != null) {
				dialog.dismiss();
			}
			switch (msg.what) {
			case 1:
				Toast.makeText(mContext, R.string.registerSuccess, Toast.LENGTH_LONG).show();
				mContext.finish();
				break;
			case 2:
				Toast.makeText(mContext, R.string.userNameIsExists, Toast.LENGTH_LONG).show();
				break;
			default:
				Toast.makeText(mContext, R.string.RegisterToaskMeshFail, Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	public RegisterDialog(Activity context, ProgressDialog dialog) {
		super(context);
		mContext = context;
		this.dialog = dialog;
	}

	public class RegisterThread implements Runnable {
		private String phone;

		public RegisterThread(String phone) {
			this.phone = phone;
		}

		public void run() {
			// 1 注册成功，2 手机号已存在，其他为失败
			int code = 0;
			try {
				code = Integer.parseInt(XmlUtil.doRegisterGet(phone).getMessage());
			} catch (Exception e) {
				e.printStackTrace();
			}
			mHandler.sendEmptyMessage(code);
		}
	}
}
