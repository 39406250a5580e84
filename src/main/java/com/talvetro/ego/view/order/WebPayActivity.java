/*
 * Opens the order's payment page in a WebView and keeps every navigation inside it. When a page
 * begins loading from the return address, loading stops and finishPay replaces the screen with a
 * result layout. The result shows paid or unpaid, decided by whether the address contains
 * result=success, together with buttons to call customer service or close.
 */
package com.talvetro.ego.view.order;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.view.R;

/**
 * 支付宝网页支付：在本页打开订单的支付页，转到返回地址后显示支付结果
 */
public class WebPayActivity extends Activity {
	private static final String PAY_URL = "http://api.travelapp.example/alipayWap.do?orderCode=";
	private static final String RETURN_URL = "http://api.travelapp.example/alipayReturn.do";

	private ScenicOrder scenicOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_pay);
		// The caller must pass the order as a serializable extra, because its code and name are
		// read below.
		scenicOrder = (ScenicOrder) getIntent().getSerializableExtra("scenicOrder");
		WebView payView = (WebView) findViewById(R.id.payView);
		payView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url in the same view and returning true keeps navigation out of the
				// external browser.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// The return address is caught as it starts loading, and stopLoading keeps its
				// page from being shown.
				if (url.startsWith(RETURN_URL)) {
					view.stopLoading();
					// 返回地址带 result=success 才是支付成功
					finishPay(url.contains("result=success"));
				}
			}
		});
		payView.loadUrl(PAY_URL + scenicOrder.getOrderCode());
	}

	private void finishPay(boolean paid) {
		// The WebView layout is replaced, so the result views are looked up in the new layout.
		setContentView(R.layout.web_finish_pay);
		((TextView) findViewById(R.id.payMessage)).setText(paid ? "支付成功" : "支付未完成");
		((TextView) findViewById(R.id.scenicType)).setText(scenicOrder.getScenicName());
		((TextView) findViewById(R.id.orderCode)).setText(scenicOrder.getOrderCode());
		((TextView) findViewById(R.id.flag)).setText(paid ? "已付款" : "待付款");
		findViewById(R.id.contact_customer).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Dials the customer service number through CommonUtil.
				CommonUtil.makeCall("4000000000", WebPayActivity.this);
			}
		});
		findViewById(R.id.order_finish).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
