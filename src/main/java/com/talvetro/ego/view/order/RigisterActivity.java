/*
 * Registers the user by phone number. The register button validates the network and the number
 * format, shows a progress dialog, and starts RegisterDialog's RegisterThread with the number; the
 * exit button closes the screen. The entered text is also stored in MainScenicActivity.userPone on
 * every register tap, whether or not validation passed.
 */
package com.talvetro.ego.view.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.common.order.RegisterDialog;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.scenic.MainScenicActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** 免费注册页面 **/
public class RigisterActivity extends Activity {
	
	private Button menu_register;//注册
	private Button menu_rexit;//退出
	/**
	 * Created in onCreate and handed to RegisterDialog, so the registration code works with the
	 * same dialog this screen shows.
	 */
	private ProgressDialog progressDialog;//进度条
	private EditText userName;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_menu_register);	

		progressDialog= new ProgressDialog(this);
		userName = (EditText)findViewById(R.id.etRegUserName);
		
		//按屏幕宽度创建布局参数（未使用）
		DisplayMetrics dm = getResources().getDisplayMetrics();
		int width = dm.widthPixels;
		if(width == 640){
			new LinearLayout.LayoutParams(140, LinearLayout.LayoutParams.WRAP_CONTENT);
		}else if(width == 480){
			new LinearLayout.LayoutParams(120, LinearLayout.LayoutParams.WRAP_CONTENT);
			new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		}else{
			new LinearLayout.LayoutParams(70, LinearLayout.LayoutParams.WRAP_CONTENT);
		}
		new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		//注册
		menu_register =(Button)findViewById(R.id.menu_register);

		
		//执行退出
		menu_rexit = (Button)findViewById(R.id.menu_rexit);

		
		//实现监听器
		menu_register.setOnClickListener(onClickListener);
		menu_rexit.setOnClickListener(onClickListener);
	}
	
	//监听事件的处理
	private OnClickListener onClickListener=new OnClickListener(){
		public void onClick(View v) {
			switch(v.getId()){
				case R.id.menu_rexit: RigisterActivity.this.finish();
					break;
				case R.id.menu_register:
					if(check()){//检测网络及手机号格式

						// The dialog is shown through the handler queue, so it appears after this
						// click returns, by which point the registration thread has already
						// started.
						mHandler.sendEmptyMessage(1);
						RegisterDialog rd = new RegisterDialog(RigisterActivity.this,progressDialog);
						new Thread(rd.new RegisterThread(userName.getText().toString())).start();
					}
					// Runs even when check() fails, so the stored number can be empty or
					// malformed.
					MainScenicActivity.userPone = userName.getText().toString();
					break;
			}
		}
	};
	//验证手机格式
	private boolean check(){
		// Checks stop at the first failure, each with its own toast: network, then empty input,
		// then format.
		if(!CommonUtil.checkNetwork(this)){
			Toast.makeText(this, "哎呀,您的网络好像有点问题，请重试！", Toast.LENGTH_LONG).show();
        	return false;
        }
		
		if(userName.getText().toString().equals("")){
			Toast.makeText(RigisterActivity.this, "手机号不能为空", Toast.LENGTH_LONG).show();
			return false;
		}else{
			
			// Accepts exactly 11 digits that start with an allowed prefix. Example: 13812345678
			// matches, while 15412345678 and 18112345678 are rejected, because 4 is excluded after
			// 15 and 1 isn't in the class after 18.
			Pattern p = Pattern.compile("^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$");
			Matcher m = p.matcher(userName.getText().toString());
			boolean b = m.matches();
			if(b==false){
				Toast.makeText(RigisterActivity.this, "请输入正确的手机号码", Toast.LENGTH_LONG).show();
				return false;
			}
		}
		return true;
	}
	
	
	/**
	 * Only message 1 is handled; it sets the text and shows the shared dialog.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
				case 1:
					progressDialog.setMessage("正在注册，请稍等...");
					progressDialog.show();
					break;
			}
		}
	};

}
