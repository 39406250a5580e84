/*
 * Opens the authorization page from the "url" extra in a WebView and keeps the photo description
 * and path extras for later. When a page whose address contains the callback address starts
 * loading, it reads the oauth_verifier query parameter and hands it to the Weibo object. It then
 * generates an access token and starts ShareActivity with the token, the secret, the shortened
 * description and the photo path. Whatever the outcome, it posts message 1 to the handler, which
 * clears the WebView cache, history, form data and databases and then finishes. The Back key runs
 * the same cleanup directly.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvetro.ego.view.R;
import com.talvetro.ego.view.ShareActivity;
import com.dorvolin.weibo.net.Weibo;
import com.dorvolin.weibo.net.WeiboException;

import java.io.File;

/**
 * @description 照片转发微薄WEBVIEW窗口
 *
 */
public class TrackPhotoWeibologinActivity extends Activity {
	 /**
	  * The verifier added in onPageStarted and the token from generateAccessToken are set on this
	  * object; share2weibo later reads the token back through Weibo.getInstance().
	  */
	 private Weibo mWeibo = Weibo.getInstance();
	 private WebView authorizationView;
	 private String photodesc;
	 private String photopath;
	 /**
	  * Acts only on message what == 1, which WebViewC posts after handling the callback, so
	  * cleanup and finish run after the share intent has been started.
	  */
	 Handler  handler =new Handler()
	 { public void handleMessage(Message msg) {
		 switch (msg.what) {
		case 1:
			//清除缓存目录下的缓存
			File file = android.webkit.CacheManager.getCacheFileBaseDir();  
		    if (file != null && file.exists())  
		    {  
		        file.delete();
		    } 
		    //清除webview的缓存
		    authorizationView.clearCache(true);
		    //清除浏览记录
		    authorizationView.clearHistory();
		    //清除表单数据
		    authorizationView.clearFormData();
		    // Deleting the WebView databases means a later login starts without saved data;
		    // onKeyDown repeats these same steps.
		    deleteDatabase("webview.db");  
		    deleteDatabase("webviewCache.db"); 
			finish();
			break;

		default:
			break;
		}
		super.handleMessage(msg);
	 }
	};
	
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.track_weibolongin);
        Intent i=getIntent();
        String url=i.getStringExtra("url");
        // The description and path are only stored here and are used only when the callback page
        // starts loading.
        photodesc=i.getStringExtra("desc");
        photopath=i.getStringExtra("path");
        initWebView(url);
    }
	
    private void initWebView(String url) {
    	authorizationView=(WebView)findViewById(R.id.authorizationView);
    	authorizationView.clearCache(true);
    	authorizationView.getSettings().setJavaScriptEnabled(true);
    	authorizationView.getSettings().setSupportZoom(true);
    	authorizationView.getSettings().setBuiltInZoomControls(true);
    	// The custom client is set before loadUrl so that redirects, including the callback, stay
    	// in this view and reach onPageStarted.
    	authorizationView.setWebViewClient(new WebViewC());
    	authorizationView.loadUrl(url);
	  }
	
	  public boolean onKeyDown(int keyCode, KeyEvent event) {
	        // Back is consumed by returning true after the same cleanup as handler case 1, so the
	        // activity closes without sharing; other keys get default handling.
	        if(KeyEvent.KEYCODE_BACK == keyCode)
	        {
	        	//清除缓存目录下的缓存
	        	File file = android.webkit.CacheManager.getCacheFileBaseDir();  
	            if (file != null && file.exists())  
	            {  
	                file.delete();
	            } 
			    //清除webview的缓存
			    authorizationView.clearCache(true);
			    //清除浏览记录
			    authorizationView.clearHistory();
			    //清除表单数据
			    authorizationView.clearFormData();
	            deleteDatabase("webview.db");  
	            deleteDatabase("webviewCache.db"); 
	        	finish();
	        	return true;
	        }
	        else 
	        {
	        	return super.onKeyDown(keyCode, event);
	        }
	    }
	  
	class WebViewC extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url){
            // Loading each link in the same view and returning true keeps redirects inside the
            // WebView, where onPageStarted can detect the callback address.
            view.loadUrl(url);
            return true;
        }
        
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            
            // index makes this block run once per activity; a later page start on the callback
            // address, such as a reload, is ignored, so the token exchange and share start happen
            // at most once.
            if(url.contains("http://www.callback.example")&&index==0)
            {
            	index++;
            	String address=url;
            	
            	File file = new File(photopath);
    	        if (file.exists())
    	        {
    	        	// Null, empty or the literal text "null" become "". Text longer than 130
    	        	// characters keeps the first 130 plus "...", so 200 characters become 133.
    	        	if(photodesc==null||photodesc.equals("")||photodesc.equals("null"))
    	        	{
    	        		photodesc="";
    	        	}
    	        	else
    	        	{
    	        		//微薄描述限制长度
        	            if(photodesc.length()>130)
        	            {
        	            	photodesc=photodesc.substring(0, 130)+"...";
        	            }
    	        	}
    	        	 //截取Oauth_verifier参数
    	            Uri uri = Uri.parse(address);
    	            // The verifier has to be registered on the Weibo object before
    	            // generateAccessToken, which is called next.
    	            String oauth_verifier = uri.getQueryParameter("oauth_verifier");
    	            mWeibo.addOauthverifier(oauth_verifier);
    	            try {
    	                mWeibo.generateAccessToken(TrackPhotoWeibologinActivity.this, null);
    	            	// Sharing starts only if the token exchange did not throw; share2weibo
    	            	// also throws when the token or secret is empty, and that lands in the
    	            	// same catch.
    	            	share2weibo(photodesc, file.getAbsolutePath());
    				} catch (WeiboException e1) {
    					// A failed token exchange or share is logged and shown to the user; the
    					// window still closes below.
    					e1.printStackTrace();
    					Toast.makeText(TrackPhotoWeibologinActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
    				}
    	        }
    	        else
    	        {
    	        	Toast.makeText(TrackPhotoWeibologinActivity.this, "网络异常！", Toast.LENGTH_LONG).show();
    	        }
            	
            	// Reached after success, failure or a missing file, so the first callback always
            	// ends with cleanup and finish; going through the handler runs them after
            	// onPageStarted returns.
            	Message tomessage=new Message();
				tomessage.what=1;
				handler.sendMessage(tomessage);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

        // 只处理第一次回调地址
        private int index = 0;
	}
	
	/**
     * 轻量级分享微博，使用当前授权的access token和secret
     * 
     * @param content
     *            微博内容
     * @param picUri
     *            图片路径
     * @throws WeiboException
     */
	private void share2weibo(String content, String picUri) throws WeiboException {
        Weibo weibo = Weibo.getInstance();
        // Token and secret both come from the Weibo object's current access token, the one
        // generateAccessToken just produced.
        share2weibo(this, weibo.getAccessToken().getToken(), weibo.getAccessToken().getSecret(), content, picUri);
    }
	
	/**
     * 轻量级分享微博，启动ShareActivity来分享内容
     * 
     * @param activity
     *            调用分享功能的activity
     * @param accessToken
     *            微博用户的access token
     * @param accessSecret
     *            微博用户的access secret
     * @param content
     *            微博内容
     * @param picUri
     *            图片路径
     * @return true 分享启动成功
     * @throws WeiboException
     */
    public boolean share2weibo(Activity activity, String accessToken, String accessSecret, String content, String picUri) throws WeiboException {
        // Checks run in order: empty token, then empty secret, then content and picture both
        // empty. Only the last check allows one of the pair to be missing, so a "" description
        // with a photo path still passes.
        if (TextUtils.isEmpty(accessToken)) {
            throw new WeiboException("token can not be null!");
        }

        if (TextUtils.isEmpty(accessSecret)) {
            throw new WeiboException("secret can not be null!");
        }

        if (TextUtils.isEmpty(content) && TextUtils.isEmpty(picUri)) {
            throw new WeiboException("weibo content can not be null!");
        }
        // These extra keys are the ones ShareActivity must read. The method returns true once the
        // activity is started; the actual posting happens in ShareActivity.
        Intent i = new Intent(activity, ShareActivity.class);
        i.putExtra("com.weibo.android.accesstoken", accessToken);
        i.putExtra("com.weibo.android.token.secret", accessSecret);
        i.putExtra("com.weibo.android.content", content);
        i.putExtra("com.weibo.android.pic.uri", picUri);
        activity.startActivity(i);
        return true;
    }

}
