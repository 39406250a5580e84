/*
 * Builds a sign-up screen whose label column width depends on the screen's pixel width, then
 * validates the entered name and passwords before starting a background registration. onCreate
 * wires both image buttons to one shared click listener. The register button runs check(), and
 * only when it returns true is a new thread started with a RegisterDialog's RegisterThread
 * carrying the three field texts. The exit button just finishes the activity.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.RegisterDialog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册活动
 */
public class RigisterActivity extends Activity {

	private EditText userName;// 用户名输入框
	private EditText password;// 密码输入框
	/**
	 * Despite its name, this field holds the repeated password, and check() requires it to equal
	 * the password text.
	 */
	private EditText email;// 确认密码输入框
	private ImageView menu_register;
	private ImageView menu_rexit;
	TextView password1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.menu_register);

		userName = (EditText) findViewById(R.id.etRegUserName);
		password = (EditText) findViewById(R.id.etRegPassword);
		email = (EditText) findViewById(R.id.etRegEmail);

		((TextView) findViewById(R.id.tvRegUserName)).setText("用户名:");
		password1 = ((TextView) findViewById(R.id.tvRegEmail));
		password1.setText("重复密码:");
		// Width is matched exactly: 640 gives 140-pixel label columns, 480 gives 120, and any
		// other width, such as 720, falls to 70.
		DisplayMetrics dm = this.getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels; // 获取屏幕分辨率宽度
		LinearLayout.LayoutParams layoutparams1;
		LinearLayout.LayoutParams layoutparams2;
		if (screenWidth == 640) {
			layoutparams1 = new LinearLayout.LayoutParams(140, // 文本框宽度
					LinearLayout.LayoutParams.WRAP_CONTENT);// 布局高度
		} else if (screenWidth == 480) {
			layoutparams1 = new LinearLayout.LayoutParams(
					120, // 文本框宽度
					LinearLayout.LayoutParams.WRAP_CONTENT);// 布局高度
			layoutparams2 = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT, // 文本框宽度
					LinearLayout.LayoutParams.WRAP_CONTENT);// 布局高度
		} else {
			layoutparams1 = new LinearLayout.LayoutParams(70,// 文本框宽度
					LinearLayout.LayoutParams.WRAP_CONTENT);// 布局高度
		}

		// The input columns fill the parent whichever branch was taken above.
		layoutparams2 = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, // 文本框宽度
				LinearLayout.LayoutParams.WRAP_CONTENT);// 布局高度
		// Odd-numbered layouts take the label width and even-numbered ones the full width, for the
		// three visible rows.
		findViewById(R.id.linearlayout1).setLayoutParams(layoutparams1);
		findViewById(R.id.linearlayout2).setLayoutParams(layoutparams2);

		findViewById(R.id.linearlayout3).setLayoutParams(layoutparams1);
		findViewById(R.id.linearlayout4).setLayoutParams(layoutparams2);

		findViewById(R.id.linearlayout5).setLayoutParams(layoutparams1);
		findViewById(R.id.linearlayout6).setLayoutParams(layoutparams2);

		// Rows seven to nine are hidden, leaving three rows of input.
		findViewById(R.id.linearlayout7).setVisibility(View.GONE);
		findViewById(R.id.linearlayout8).setVisibility(View.GONE);
		findViewById(R.id.linearlayout9).setVisibility(View.GONE);

		menu_register = (ImageView) findViewById(R.id.menu_register);
		menu_rexit = (ImageView) findViewById(R.id.menu_rexit);
		menu_register.setOnClickListener(onClickListener);
		menu_rexit.setOnClickListener(onClickListener);

	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_register:
				if (check()) {
					// The field texts are read here on the UI thread and handed to the new thread,
					// so the registration work runs off the UI thread.
					new Thread((new RegisterDialog(RigisterActivity.this, null)).new RegisterThread(userName.getText()
							.toString(), password.getText().toString(), email.getText().toString())).start();
				}

				break;

			case R.id.menu_rexit:
				RigisterActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Returns true only when every test passes, in order: network flag, non-empty name, name
	 * shaped like an email address, non-empty password, password of 1 to 30 letters, digits or
	 * underscores, and repeat equal to password. The first failure shows one long toast and
	 * returns false.
	 */
	private boolean check() {

		if (!StartEgo.mIsNetworkAvailable) {
			Toast.makeText(RigisterActivity.this, "无网络", Toast.LENGTH_LONG).show();
		} else if (userName.getText().toString().equals("")) {
			Toast.makeText(RigisterActivity.this, "用户名不能为空", Toast.LENGTH_LONG).show();

		} else {
			Pattern p = Pattern.compile("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
			Matcher m1 = p.matcher(userName.getText().toString());
			// find() is used, but the pattern is anchored at both ends, so the whole name must
			// match.
			if (!m1.find()) {
				Toast.makeText(RigisterActivity.this, "请填写正确的邮箱", Toast.LENGTH_LONG).show();
			}

			else if (password.getText().toString().equals("")) {
				Toast.makeText(RigisterActivity.this, "密码不能为空", Toast.LENGTH_LONG).show();
			}

			else {
				Pattern pa = Pattern.compile("[A-Za-z0-9_]{1,30}");
				Matcher ma = pa.matcher(password.getText().toString());
				// matches() demands the entire password fit, so "abc!" fails even though "abc"
				// alone would pass.
				if (!ma.matches()) {
					Toast.makeText(RigisterActivity.this, "只能输入30个以内的字母、数字、下划线", Toast.LENGTH_LONG).show();
				} else {
					if (!email.getText().toString().equals(password.getText().toString())) {
						Toast.makeText(RigisterActivity.this, "重复密码不相同", Toast.LENGTH_LONG).show();
					} else
						return true;

				}
			}
		}
		return false;
	}
}
