/*
 * Invisible activity that finishes a sign-in and then shares a map picture. It takes the track id
 * and name from the static ShareMenuPopupWindow.weiboadapter and adds the oauth_verifier parameter
 * of the URL extra to the Weibo singleton. After generating an access token, it opens a map
 * activity in mode 4 for that track. When the map returns RESULT_OK with an "imagepath",
 * share2weibo passes the token, the secret and that path to ShareActivity, and then this activity
 * finishes.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.talvetro.ego.view.BMapApiDemoApp;
import com.talvetro.ego.view.ShareActivity;
import com.talvetro.ego.view.StartEgo;
import com.dorvolin.weibo.net.Weibo;
import com.dorvolin.weibo.net.WeiboException;

public class Send_WeiboActivity extends Activity {
	private Weibo mWeibo = Weibo.getInstance();
	private long id;
	private String name;
	private String imagepath;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = this.getWindow();
		WindowManager.LayoutParams lp = getWindow().getAttributes();  
        // Assigning flags replaces every flag already in the window attributes rather than adding
        // this one.
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;  
        // Alpha 0 makes the window fully transparent while the token exchange and the hand-off to
        // the map run.
        lp.alpha = 0.0f; 
		window.setAttributes(lp);

		// get the id and name
		
		id = ShareMenuPopupWindow.weiboadapter.getId();
		name = ShareMenuPopupWindow.weiboadapter.getName();

		// authorization and get the access token
		
		String url = getIntent()
				.getStringExtra("oauth_verifier_url");
		// getQueryParameter returns null when the URL has no oauth_verifier parameter, and that
		// null is passed on as is.
		String oauth_verifier = Uri.parse(url).getQueryParameter(
				"oauth_verifier");
		mWeibo.addOauthverifier(oauth_verifier);

		try {
			// A failed token exchange is only printed; the flow still goes on to open the map.
			mWeibo.generateAccessToken(this, null);
		} catch (WeiboException e2) {
			e2.printStackTrace();
		}
		
		// forward to the map

		Intent i = null;
		// The first map activity is used when both StartEgo flags are true. BaiDuTrackMapActivity
		// is the fallback when BMapApiDemoApp.isBaiDuApi is set. Otherwise a toast shows and the
		// activity closes.
		if (StartEgo.mISGoogleMapAvailable && StartEgo.mISGoogleGPSAvailable) {
			i = new Intent(Send_WeiboActivity.this, TrackMapActivity.class);
		} else if (BMapApiDemoApp.isBaiDuApi) {
			i = new Intent(Send_WeiboActivity.this, BaiDuTrackMapActivity.class);
		} else {
			Toast.makeText(Send_WeiboActivity.this,"地图不可用！",Toast.LENGTH_SHORT).show();
			finish();
			// The return keeps the code below from running with i still null.
			return;
		}

		i.putExtra("mode", 4);
		i.putExtra("id", id);
		i.putExtra("name", name);
		
		// The request code is not checked in onActivityResult; any RESULT_OK result is handled as
		// the map's reply.
		startActivityForResult(i, 1);
	}

	private void share2weibo(String content, String picPath) throws WeiboException {
		Weibo weibo = Weibo.getInstance();
		share2weibo(this, weibo.getAccessToken().getToken(), weibo
				.getAccessToken().getSecret(), content, picPath);
	}

	/**
	 * The token and the secret must both be non-empty, and at least one of content or picPath must
	 * be non-empty. With content "" and picPath null, the third check throws. The method returns
	 * true whenever it does not throw.
	 */
	public boolean share2weibo(Activity activity, String accessToken,
	        String tokenSecret, String content, String picPath) throws WeiboException {

	    if (TextUtils.isEmpty(accessToken))
	        throw new WeiboException("token can not be null!");
	    if (TextUtils.isEmpty(tokenSecret))
	        throw new WeiboException("secret can not be null!");
	    if (TextUtils.isEmpty(content) && TextUtils.isEmpty(picPath))
	        throw new WeiboException("weibo content can not be null!");

	    Intent i = new Intent(activity, ShareActivity.class);
	    i.putExtra("com.weibo.android.accesstoken", accessToken);
	    i.putExtra("com.weibo.android.token.secret", tokenSecret);
	    i.putExtra("com.weibo.android.content", content);
	    i.putExtra("com.weibo.android.pic.uri", picPath);
	    activity.startActivity(i);
	    return true;
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			imagepath = data.getStringExtra("imagepath");
			System.out.println(imagepath);
			try {
			    // Content is empty, so a missing image path makes share2weibo throw, which is
			    // printed and shown to the user.
			    share2weibo("", imagepath);
			} catch (WeiboException e1) {
				e1.printStackTrace();
				Toast.makeText(Send_WeiboActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
			}

			// The activity finishes whether or not the share call threw; ShareActivity has already
			// been started by then if the checks passed.
			finish();
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
	}

}
