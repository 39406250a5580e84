/*
 * Collects a user name and password and checks them locally. Only when they pass does it start a
 * LoginFailureHandler on a new thread with both values, and it does not wait for a result. One
 * click listener serves the login, exit and register views, dispatching by view id.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.talvetro.ego.common.LoginFailureHandler;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LoginActivity extends Activity {
	
	private EditText etUserName;
	private EditText etPassword;
	private ImageView menu_login;
	private ImageView menu_exit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.menu_login);
		
		etUserName = (EditText) findViewById(R.id.etUserName);
		etPassword = (EditText) findViewById(R.id.etPassword);
		
		menu_login = (ImageView)findViewById(R.id.menu_login);
		menu_exit = (ImageView)findViewById(R.id.menu_exit);
	
		//监听
		menu_login.setOnClickListener(onClickListener);
		menu_exit.setOnClickListener(onClickListener);
		findViewById(R.id.menu_gotoregister).setOnClickListener(onClickListener);
		
	}
	
	//监听器
		private View.OnClickListener onClickListener = new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = null;
				switch (v.getId()) {
				//登录
				case R.id.menu_login:
					if(check()){
					// The field values are read into strings here, on the UI thread, before the
					// handler runs on its own thread; the last argument is passed as null.
					LoginFailureHandler loginFailureHandler = new LoginFailureHandler(LoginActivity.this,
							etUserName.getText().toString(), 
							etPassword.getText().toString(),
							null);
						new Thread(loginFailureHandler).start();
					}

					break;
				case R.id.menu_exit:
					LoginActivity.this.finish();
					break;
				case R.id.menu_gotoregister:
					//注册     跳转到注册界面
					intent = new Intent(LoginActivity.this, RigisterActivity.class);
					startActivity(intent);
					break;
				}
			}
		};
		private boolean check() {
			// The network flag is a static field on StartEgo. When it is false, only the toast is
			// shown and the method reaches the final return false.
			if(!StartEgo.mIsNetworkAvailable){
				Toast.makeText(this, "无网络", Toast.LENGTH_LONG).show();
			}else if(etUserName.getText().toString().equals("")){
				Toast.makeText(this, "用户名不能为空", Toast.LENGTH_LONG).show();
			}else{
				// A user name passes if it looks like an email address or is exactly eight digits.
				// For example, "12345678" passes the second pattern, while "1234567" fails both
				// and returns false.
				Pattern pattern1 = Pattern.compile("^[a-z0-9A-Z_]+([-|\\.][a-z0-9A-Z_]+)*[-|\\.]?@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");
				Matcher matcher1 = pattern1.matcher(etUserName.getText().toString());
				if(!matcher1.find()){
					Pattern pattern2 = Pattern.compile("[0-9]{8,8}");
					Matcher matcher2 = pattern2.matcher(etUserName.getText().toString());
					if(!matcher2.matches()){
						Toast.makeText(this, "请输入八位卡号或者邮箱地址", Toast.LENGTH_LONG).show();
						return false;
					}
				}
				// Each failed rule shows one toast and falls through to return false, so at most
				// one message appears per tap.
				if(etPassword.getText().toString().equals("")){
					Toast.makeText(this, "密码不能为空", Toast.LENGTH_LONG).show();
					}else{
								// Passwords must be 1 to 30 letters, digits or underscores.
								// Emptiness is caught just above, so this rejects only other
								// characters or more than 30 of them.
								Pattern pattern3 = Pattern.compile("[A-Za-z0-9_]{1,30}");
								Matcher matcher3 = pattern3.matcher(etPassword.getText().toString());
								if(!matcher3.matches()){
									Toast.makeText(this, "只能输入30个以内的字母、数字、下划线", Toast.LENGTH_LONG).show();
								}else
									return true;
							}
			}
			return false;
		}
}
