/*
 * Opens GlobalStatic.tburl in a full-screen WebView and drives the MyProgress bar from the page's
 * load progress, hiding the bar at 100. Load errors show a toast with the error description. Back
 * steps through the WebView history before it leaves the activity.
 */
package com.talvetro.ego.view;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.talvetro.ego.model.GlobalStatic;

public class TBActivity extends Activity {
	WebView wv;
	private Handler mHandler;
	private MyProgress myProgress = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_PROGRESS);
		requestWindowFeature(Window.FEATURE_NO_TITLE);  
		setProgressBarVisibility(true);
		setContentView(R.layout.tbactivity);
		myProgress = (MyProgress) this.findViewById(R.id.pgsBar);
		wv = (WebView) findViewById(R.id.wv);
		wv.setWebChromeClient(new WebChromeClient(){
			public void onProgressChanged(WebView view, int newProgress) {
				myProgress.setVisibility(View.VISIBLE);
				// The bar steps through every value up to newProgress. For example, 42 sets 0, 1,
				// … 42 in turn and ends at 42.
				for(int i=0;i<newProgress+1;i++){
					myProgress.setProgress(i);
				}
				if(newProgress==100){
					myProgress.setVisibility(View.GONE);
				}
			};
		});
		wv.setWebViewClient(new WebViewClient() {
			public void onReceivedError(WebView view, int errorCode,String description, String failingUrl) {
				Toast.makeText(TBActivity.this, "Sorry!" + description,
						Toast.LENGTH_SHORT).show();
				
			}
		});
		wv.loadUrl(GlobalStatic.tburl);

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes to the previous page while there is history. Otherwise the default handling
		// closes the activity.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && wv.canGoBack()) {
            wv.goBack();
            return true;
        }
		return super.onKeyDown(keyCode, event);
    }
}
