/*
 * Runs an OAuth web login inside a WebView and then hands the page text and picture to
 * ShareActivity for posting. initWebView loads the authorization URL from the intent. WebViewC
 * watches page starts for the callback address and acts on it only once. There it takes the
 * oauth_verifier from the URL, has the Weibo singleton create an access token, and calls
 * share2weibo. Whatever the result, it then posts message 1 to the handler, which wipes WebView
 * cache, history, form data and databases and finishes the activity. The back key does the same
 * cleanup.
 */
package com.talvetro.ego.view.guide;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.CacheManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvetro.ego.util.guide.Utils;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.ShareActivity;
import com.dorvolin.weibo.net.Weibo;
import com.dorvolin.weibo.net.WeiboException;

import java.io.File;

public class GuideWeibologinActivity extends Activity {
	
	private WebView authorizationView;
	private Weibo mWeibo = Weibo.getInstance();
	
	private String currentpagedesc;
	private String currentpagephotopath;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_weibolongin);
		
		Intent intent = this.getIntent();
		String url = intent.getStringExtra("url");
		
		// Page text and picture path come from the launching intent and are used only once the
		// callback address is reached.
		currentpagedesc = intent.getStringExtra("desc");
		currentpagephotopath = intent.getStringExtra("path");
		
		initWebView(url);
	}
	
	
	private void initWebView(String url){
		authorizationView = (WebView) findViewById(R.id.authorizationView);
		
		authorizationView.clearCache(true);
		authorizationView.getSettings().setJavaScriptEnabled(true);
		authorizationView.getSettings().setSupportZoom(true);
		authorizationView.getSettings().setBuiltInZoomControls(true);
		authorizationView.setWebViewClient(new WebViewC());
		authorizationView.loadUrl(url);
		
	}
	
	class WebViewC extends WebViewClient {

		/**
		 * Counts callback hits so the token exchange and share run only on the first matching page
		 * start, even if the callback address loads again.
		 */
		private int index = 0;
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading in the same view and returning true keeps every redirect, including the
			// callback, inside this WebView, where onPageStarted can see it.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// the OAuth callback is handled only once
			if(url.contains("http://www.app-site.example")&&index==0){
				++index;
				String address = url;
				// A null, empty or literal "null" description becomes empty. Longer than 130
				// characters is cut to 130 plus "...", so a 200-character text becomes 133
				// characters.
				if( currentpagedesc == null || currentpagedesc.equals("")|| currentpagedesc.equals("null"))
					currentpagedesc = "";
				else
					if(currentpagedesc.length()>130)
						currentpagedesc = currentpagedesc.substring(0, 130) +"...";
				
				
				String filepath = "";
				// With no path in the intent, the picture defaults to a PNG named after Utils.id
				// in the guide share folder.
				if(currentpagephotopath==null||currentpagephotopath.equals(""))
					filepath = "/sdcard/ego/guide/shareguide/" + Utils.id + ".png";
				else
					filepath = currentpagephotopath;
				
				File file = new File(filepath);
				// Without the picture file no token is requested; the user gets a toast and the
				// activity still closes through the handler.
				if(file.exists()){
					String oauth_verifier = Uri.parse(address).getQueryParameter("oauth_verifier");       
					mWeibo.addOauthverifier(oauth_verifier);
					
					try {
						mWeibo.generateAccessToken(GuideWeibologinActivity.this,null);
					    share2weibo(currentpagedesc,file.getAbsolutePath());
					} catch (WeiboException e) {
						e.printStackTrace();
						Toast.makeText(GuideWeibologinActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
					}
				}
				else{
					Toast.makeText(GuideWeibologinActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
				}
				// Cleanup and finish run through the handler, so they happen after this callback
				// returns instead of inside the WebView's own page-start callback.
				Message tomessage = new Message();
				tomessage.what = 1;
				handler.sendMessage(tomessage);
			}
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}
	}
	private void share2weibo(String content, String picPath) throws WeiboException {

		Weibo weibo = Weibo.getInstance();
		// Reads the token and secret that generateAccessToken stored in the Weibo singleton, so it
		// must run after that call succeeds.
		share2weibo(this,weibo.getAccessToken().getToken(),weibo.getAccessToken().getSecret(), content, picPath);
	}
	
	/**
	 * Throws if the token or secret is empty, or if both the content and the picture path are
	 * empty. Otherwise it starts ShareActivity with all four values as extras and returns true.
	 */
	public boolean share2weibo(Activity activity, String accessToken, String tokenSecret,
			String content, String picPath) throws WeiboException {

        if (TextUtils.isEmpty(accessToken)) {
        	throw new WeiboException("token can not be null!");
        }

        if (TextUtils.isEmpty(tokenSecret)) {
        	throw new WeiboException("secret can not be null!");
        }
		
		if(TextUtils.isEmpty(content) && TextUtils.isEmpty(picPath)) {
       		throw new WeiboException("weibo content can not be null!");
		}

		Intent i = new Intent(activity, ShareActivity.class);
		i.putExtra("com.weibo.android.accesstoken", accessToken);
		i.putExtra("com.weibo.android.token.secret", tokenSecret);
		i.putExtra("com.weibo.android.content", content);
		i.putExtra("com.weibo.android.pic.uri", picPath);
		activity.startActivity(i);

		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			// Removes the WebView disk cache and its databases, so the next login starts without
			// stored cookies, form data or cached pages.
			File file = CacheManager.getCacheFileBaseDir();
			if (file != null && file.exists()) {
				file.delete();
			}
			authorizationView.clearCache(true);
			authorizationView.clearHistory();
			authorizationView.clearFormData();
			this.deleteDatabase("webview.db");
			this.deleteDatabase("webviewCache.db");
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	Handler handler = new Handler(){
		// Only what == 1 is handled; it runs the same cleanup as the back key and then closes the
		// activity.
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				File file = CacheManager.getCacheFileBaseDir();
				if (file != null && file.exists()) {
					file.delete();
				}
				authorizationView.clearCache(true);
				authorizationView.clearHistory();
				authorizationView.clearFormData();
				deleteDatabase("webview.db");
				deleteDatabase("webviewCache.db");
				GuideWeibologinActivity.this.finish();
			}
			super.handleMessage(msg);
		}
	};
	
}
