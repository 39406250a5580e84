/*
 * Shows a popup list of four share actions for one track and runs the chosen one: KMZ export, .ego
 * export through TJZ_File, a Weibo sharing flow, or community upload. Each new instance stores
 * itself in the static weiboadapter field, so later screens of the flow read the track id and name
 * from the most recently built menu. The Weibo flow requests a token, loads the authorize page in
 * a WebView dialog, and hands the callback URL to Send_WeiboActivity once the page redirects
 * there.
 */
package com.talvetro.ego.view.track;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dorvolin.weibo.net.RequestToken;
import com.dorvolin.weibo.net.Weibo;
import com.dorvolin.weibo.net.WeiboException;
import com.talvetro.ego.adapter.track.ShareTrackToEgo;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.util.track.KMZ_File;
import com.talvetro.ego.util.track.TJZ_File;
import com.talvetro.ego.view.LoginActivity;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 轨迹分享菜单：KMZ文件发邮件、.ego文件发邮件、地图截图分享到新浪微博、上传到社区
 */
public class ShareMenuPopupWindow {
	/**
	 * 最近打开的分享菜单，微博授权和社区上传从这里取轨迹的id和名称
	 */
	public static ShareMenuPopupWindow weiboadapter;
	static final String CALLBACK_URL = "http://www.callback.example";	//微博授权回调地址
	protected Context context;
	private String name;
	protected Long id;
	private View view;
	private PopupWindow muenpopup;

	public ShareMenuPopupWindow(Context context, String name, Long id, View view) {
		this.context = context;
		this.name = name;
		this.id = id;
		this.view = view;
		// Set before the popup is built, so any later instance replaces this one as the source for
		// getId and getName.
		weiboadapter = this;
		initMuenPopupMenu();
	}

	/**
	 * Unboxes id, so a menu constructed with a null id throws here.
	 */
	public long getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	private void initMuenPopupMenu() {
		// icon and text are parallel arrays whose indexes are the positions switched on in
		// onItemClick, so reordering the items means reordering the cases too.
		int icon[] = new int[] { R.drawable.send_emailicon, R.drawable.send_emailicon, R.drawable.send_weiboicon, R.drawable.app_icon };
		String text[] = new String[] { "轨迹(KMZ)发送到邮箱", "轨迹(ego)发送到邮箱", "分享到新浪微博", "上传到社区" };
		ArrayList<HashMap<String, Object>> data = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < icon.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("itemImage", icon[i]);
			map.put("itemname", text[i]);
			data.add(map);
		}
		ListView list = new ListView(context);
		list.setAdapter(new SimpleAdapter(context, data, R.layout.track_sharemenu_row, new String[] { "itemImage", "itemname" },
				new int[] { R.id.track_sharemenu_row_icon, R.id.track_list_sharemenu_name }));
		muenpopup = new PopupWindow(list, LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		muenpopup.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.track_list_menubg));
		muenpopup.setFocusable(true);
		muenpopup.update();
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
				// The menu closes for every item, before the chosen action runs.
				muenpopup.dismiss();
				switch (position) {
				case 0:
					exportKmz();
					break;
				case 1:
					new TJZ_File(1, id, context);
					break;
				case 2:
					shareWeibo();
					break;
				case 3:
					// 未登录时先登录，登录成功返回结果8，由地图界面上传
					if (GlobalStatic.menu_orderUsername == null) {
						// The hosting context must be an Activity for startActivityForResult; the
						// result is delivered to that Activity, not to this menu.
						GlobalStatic.temp_intent = "track";
						((Activity) context).startActivityForResult(new Intent(context, LoginActivity.class), 11);
					} else {
						new ShareTrackToEgo(context);
					}
					break;
				}
			}
		});
	}

	protected void exportKmz() {
		new KMZ_File(id, context);
	}

	/**
	 * 在WebView中授权，回调地址开始加载时把它交给Send_WeiboActivity(截图并分享)
	 */
	private void shareWeibo() {
		// Without a network connection the flow ends with a toast, before any token request.
		if (!CommonUtil.checkNetwork(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_LONG).show();
			return;
		}
		final Dialog dialog = new Dialog(context, android.R.style.Theme_NoTitleBar);
		View v = LayoutInflater.from(context).inflate(R.layout.track_weibolongin, null);
		WebView authorizationView = (WebView) v.findViewById(R.id.authorizationView);
		authorizationView.getSettings().setJavaScriptEnabled(true);
		authorizationView.setWebViewClient(new WebViewClient() {
			// Loads every redirect inside this WebView rather than leaving it to another app.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The dialog is dismissed before the next screen starts, so the isShowing check
				// lets the hand-off run once even if the callback URL starts loading again.
				if (url.startsWith(CALLBACK_URL) && dialog.isShowing()) {
					dialog.dismiss();
					Intent i = new Intent(context, Send_WeiboActivity.class);
					// The whole callback URL is passed, query string included.
					i.putExtra("oauth_verifier_url", url);
					context.startActivity(i);
				}
			}
		});
		// The token request runs before the dialog is shown, so when it throws no dialog appears
		// and only the toast is shown.
		try {
			authorizationView.loadUrl(getAuthorizeUrl(context));
			dialog.setContentView(v);
			dialog.show();
		} catch (WeiboException e) {
			Toast.makeText(context, "网络异常！", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * 申请新浪微博的Request Token，返回授权页地址，授权后转到CALLBACK_URL
	 */
	static String getAuthorizeUrl(Context context) throws WeiboException {
		// The token request runs synchronously on the caller's thread; this menu and
		// TrackBigPhotoActivity both call it from click handlers.
		RequestToken token = Weibo.getInstance().getRequestToken(context, Weibo.APP_KEY, Weibo.APP_SECRET, CALLBACK_URL);
		// Example: a token "abc" gives Weibo.URL_AUTHORIZE followed by "?oauth_token=abc".
		return Weibo.URL_AUTHORIZE + "?oauth_token=" + token.getToken();
	}

	public void show_ShareMenu() {
		if (muenpopup.isShowing()) {
			muenpopup.dismiss();
		} else {
			// Anchored at the bottom, with a y offset equal to the anchor view's height as
			// measured when the menu is shown.
			muenpopup.showAtLocation(view, Gravity.BOTTOM, 0, view.getHeight());
		}
	}
}
