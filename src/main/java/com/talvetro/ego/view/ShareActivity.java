/*
 * Posts a Sina Weibo status from the text and optional image passed in the Intent. The access
 * token is placed on the shared Weibo instance in onCreate before any request. A text watcher
 * keeps the remaining-character counter and the send button's enabled state current. send picks
 * the text-only or text-plus-picture endpoint and runs the request asynchronously. The request
 * thread's callbacks hand results to the UI thread, which finishes the screen on success and shows
 * a toast on failure.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dorvolin.weibo.net.AccessToken;
import com.dorvolin.weibo.net.AsyncWeiboRunner;
import com.dorvolin.weibo.net.Weibo;
import com.dorvolin.weibo.net.WeiboException;
import com.dorvolin.weibo.net.WeiboParameters;

import java.io.File;
import java.io.IOException;

/**
 * 发表新浪微博：编辑文字（最多140字，显示剩余字数），有图片时文字和图片一起发，否则只发文字。
 * Intent 带入 access token、secret、内容和图片路径
 */
public class ShareActivity extends Activity implements AsyncWeiboRunner.RequestListener {
	private static final int WEIBO_MAX_LENGTH = 140;
	private EditText mEdit;
	private TextView mTextNum;
	private View mSend;
	private View mPiclayout;
	private String mPicPath;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_mblog_view);
		Intent in = getIntent();
		// The token must be on the shared instance before send runs, because the runner is built
		// from that same instance.
		Weibo.getInstance().setAccessToken(new AccessToken(in.getStringExtra("com.weibo.android.accesstoken"),
				in.getStringExtra("com.weibo.android.token.secret")));
		mPicPath = in.getStringExtra("com.weibo.android.pic.uri");

		findViewById(R.id.btnClose).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// mSend is looked up before the text watcher is added, because showCount enables and
		// disables it.
		mSend = findViewById(R.id.btnSend);
		mSend.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				send();
			}
		});
		// 点剩余字数，清空文字
		findViewById(R.id.ll_text_limit_unit).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				confirm(R.string.delete_all, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the text fires the watcher, so the counter goes back to 140.
						mEdit.setText("");
					}
				});
			}
		});
		mTextNum = (TextView) findViewById(R.id.tv_text_limit);
		mEdit = (EditText) findViewById(R.id.etEdit);
		mEdit.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			public void afterTextChanged(Editable s) {
				showCount();
			}
		});
		// setText fires afterTextChanged. The direct call below still guarantees the counter and
		// button state are set for the initial text.
		mEdit.setText(in.getStringExtra("com.weibo.android.content"));
		showCount();

		mPiclayout = findViewById(R.id.flPic);
		// A missing or non-existent file clears the path, so send posts text only, and the image
		// area is hidden.
		if (TextUtils.isEmpty(mPicPath) || !new File(mPicPath).exists()) {
			mPicPath = null;
			mPiclayout.setVisibility(View.GONE);
		} else {
			((ImageView) findViewById(R.id.ivImage)).setImageBitmap(BitmapFactory.decodeFile(mPicPath));
			// 删除图片，只发文字
			findViewById(R.id.ivDelPic).setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					confirm(R.string.del_pic, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mPicPath = null;
							mPiclayout.setVisibility(View.GONE);
						}
					});
				}
			});
		}
	}

	private void showCount() {
		// For example, 150 characters gives -10, which is shown in red and disables sending.
		// Exactly 140 gives 0 and still allows sending.
		int num = WEIBO_MAX_LENGTH - mEdit.length();
		mTextNum.setText(String.valueOf(num));
		mTextNum.setTextColor(num < 0 ? Color.RED : getResources().getColor(R.color.text_num_gray));
		mSend.setEnabled(num >= 0);
	}

	private void confirm(int message, DialogInterface.OnClickListener ok) {
		// The negative button has no listener, so it only closes the dialog.
		new AlertDialog.Builder(this).setTitle(R.string.attention).setMessage(message)
				.setPositiveButton(R.string.ok, ok).setNegativeButton(R.string.cancel, null).show();
	}

	private void send() {
		WeiboParameters params = new WeiboParameters();
		params.add("status", mEdit.getText().toString());
		String url = Weibo.SERVER + "statuses/update.json";
		// With a picture, the pic parameter carries the local file path and the upload endpoint
		// replaces the text-only one.
		if (mPicPath != null) {
			params.add("pic", mPicPath);
			url = Weibo.SERVER + "statuses/upload.json";
		}
		// The call returns at once; this activity receives onComplete, onIOException or onError
		// later.
		new AsyncWeiboRunner(Weibo.getInstance()).request(this, url, params, "POST", this);
	}

	// 以下由请求线程调用，界面的事交给主线程
	public void onComplete(String response) {
		runOnUiThread(new Runnable() {
			public void run() {
				// The success toast is shown and the screen closes. After a failure the screen
				// stays open so the user can send again.
				Toast.makeText(ShareActivity.this, R.string.send_sucess, Toast.LENGTH_LONG).show();
				finish();
			}
		});
	}

	public void onIOException(IOException e) {
		// Both failure kinds are shown the same way, with the exception message appended to the
		// failure text.
		onFailed(e.getMessage());
	}

	public void onError(WeiboException e) {
		onFailed(e.getMessage());
	}

	private void onFailed(final String message) {
		runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(ShareActivity.this, getString(R.string.send_failed) + message, Toast.LENGTH_LONG).show();
			}
		});
	}
}
