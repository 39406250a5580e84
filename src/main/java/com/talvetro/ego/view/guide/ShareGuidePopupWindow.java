/*
 * Builds a bottom popup with two icon rows, Sina Weibo at index 0 and cancel at index 1. Any click
 * closes the popup. Choosing Weibo checks the network, fetches a request token and opens
 * GuideWeibologinActivity with the authorize address plus this page's text and image path.
 * show_ShareGuidePopupWindow toggles the popup.
 */
package com.talvetro.ego.view.guide;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.dorvolin.weibo.net.RequestToken;
import com.dorvolin.weibo.net.Weibo;
import com.dorvolin.weibo.net.WeiboException;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.view.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 攻略页的分享菜单：新浪微博、取消。选新浪微博时申请request token，
 * 在GuideWeibologinActivity里打开授权页，带上本页的文字和图片
 */
public class ShareGuidePopupWindow {
	private Context context;
	private View view;
	private String desc;
	private String path;
	private PopupWindow sharepopup;

	/**
	 * @param view 弹出窗口依附的视图
	 * @param desc 本页文字
	 * @param path 本页图片路径
	 */
	public ShareGuidePopupWindow(Context context, View view, String desc, String path) {
		this.context = context;
		this.view = view;
		this.desc = desc;
		this.path = path;
		// The popup is built once here, so the show method only toggles it.
		initSharePopupMenu();
	}

	private void initSharePopupMenu() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.guide_travebooksharemenu, null);
		ListView list = (ListView) v.findViewById(R.id.guide_travebooksharemenulist);
		ArrayList<HashMap<String, Object>> items = new ArrayList<HashMap<String, Object>>();
		HashMap<String, Object> sina = new HashMap<String, Object>();
		sina.put("icon", R.drawable.sina_share_selector);
		items.add(sina);
		HashMap<String, Object> cancel = new HashMap<String, Object>();
		cancel.put("icon", R.drawable.share_cancel_selector);
		items.add(cancel);
		list.setAdapter(new SimpleAdapter(context, items, R.layout.guide_bottommenu_row,
				new String[] { "icon" }, new int[] { R.id.bottommenu_icon }));
		list.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Dismissal comes first for both rows; the cancel row does nothing else.
				sharepopup.dismiss();
				if (position == 0) {
					shareToSina();
				}
			}
		});
		sharepopup = new PopupWindow(v, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		sharepopup.setBackgroundDrawable(context.getResources().getDrawable(R.color.white));
		// A background drawable together with focus lets the popup receive Back and close when
		// touched outside.
		sharepopup.setFocusable(true);
	}

	// 授权完成后新浪转到回调地址，GuideWeibologinActivity在那里取oauth_verifier
	private void shareToSina() {
		// Without a network nothing is requested and only a toast is shown.
		if (!CommonUtil.checkNetwork(context)) {
			Toast.makeText(context, R.string.no_network, Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			// The token is fetched synchronously, and its value is appended to the authorize
			// address that the login activity opens.
			RequestToken requestToken = Weibo.getInstance().getRequestToken(context,
					Weibo.APP_KEY, Weibo.APP_SECRET, "http://www.app-site.example");
			Intent intent = new Intent(context, GuideWeibologinActivity.class);
			intent.putExtra("url", Weibo.URL_AUTHORIZE + "?oauth_token=" + requestToken.getToken());
			intent.putExtra("desc", desc);
			intent.putExtra("path", path);
			context.startActivity(intent);
		} catch (WeiboException e) {
			// Any Weibo failure shows one generic message, and no activity is started.
			Toast.makeText(context, "网络异常！", Toast.LENGTH_LONG).show();
		}
	}

	public void show_ShareGuidePopupWindow() {
		// Each call flips between shown and dismissed.
		if (sharepopup.isShowing()) {
			sharepopup.dismiss();
		} else {
			sharepopup.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		}
	}
}
