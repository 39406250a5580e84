/*
 * Lists the user's ticket orders and opens payment for unpaid ones. Each onResume starts a thread
 * that downloads the order XML and parses it with a pull parser. The thread stores the result in
 * scenicOrders and signals the main-thread handler: what 1 shows the list, what 2 shows a busy
 * toast. Clicking an order whose flag is "2" starts OrderPayActivity with that order.
 */
package com.talvetro.ego.view.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.talvetro.ego.adapter.scenic.ScenicOrderListAdapter;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.util.XmlUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.wdep.UserMessageActivity;

import java.io.StringReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * 我的门票订单：待付款的订单点击后去支付
 */
public class ScenicOrderListActivity extends Activity {

	private ListView scenicOrderListView;
	/**
	 * Written by the loader thread and read by the handler only after message 1.
	 */
	private List<ScenicOrder> scenicOrders;

	/**
	 * Created as a field of the activity, so the handler runs its messages on the main thread and
	 * may touch views.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// A new adapter is set on each load, replacing the previous list.
				scenicOrderListView.setAdapter(new ScenicOrderListAdapter(ScenicOrderListActivity.this, scenicOrders));
				break;
			case 2:
				Toast.makeText(ScenicOrderListActivity.this, "网络繁忙...", Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scenic_order_list);
		scenicOrderListView = (ListView) findViewById(R.id.scenicOrderListView);
		scenicOrderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ScenicOrder scenicOrder = (ScenicOrder) parent.getAdapter().getItem(position);
				// 2 为待付款
				if ("2".equals(scenicOrder.getFlag())) {
					Intent intent = new Intent(ScenicOrderListActivity.this, OrderPayActivity.class);
					intent.putExtra("scenicOrder", scenicOrder);
					startActivity(intent);
				}
			}
		});
		// 修改密码在“我的资料”页
		findViewById(R.id.change_pwd).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(ScenicOrderListActivity.this, UserMessageActivity.class));
			}
		});
	}

	/**
	 * 每次回到本页（如支付之后）都重新取订单
	 */
	@Override
	protected void onResume() {
		super.onResume();
		new Thread() {
			public void run() {
				try {
					scenicOrders = getScenicOrders();
					// Any failure, in the request or in parsing, ends in message 2.
					mHandler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					mHandler.sendEmptyMessage(2);
				}
			}
		}.start();
	}

	/**
	 * 服务器返回 "0" 表示没有订单
	 */
	private List<ScenicOrder> getScenicOrders() throws Exception {
		List<ScenicOrder> list = new ArrayList<ScenicOrder>();
		String xml = XmlUtil.HttpURlConn(new URL("http://api.travelapp.example/searchSceneryReservations.do?userId="
				+ GlobalStatic.menu_orderUserId), true);
		// A bare "0" reply returns the empty list without parsing, so the list shows no rows.
		if ("0".equals(xml)) {
			return list;
		}
		ScenicOrder item = null;
		XmlPullParser pullParser = Xml.newPullParser();
		// Trimming removes whitespace around the reply before the parser reads it.
		pullParser.setInput(new StringReader(xml.trim()));
		int event = pullParser.getEventType();
		while (event != XmlPullParser.END_DOCUMENT) {
			if (event == XmlPullParser.START_TAG) {
				String name = pullParser.getName();
				// Each order start tag creates a new item, and later child tags fill it. Tags
				// before the first order are ignored because item is still null.
				if ("order".equals(name)) {
					item = new ScenicOrder();
					list.add(item);
				} else if (item != null) {
					if ("scenicName".equals(name)) {
						item.setScenicName(pullParser.nextText());
					} else if ("orderCode".equals(name)) {
						item.setOrderCode(pullParser.nextText());
					} else if ("goToDate".equals(name)) {
						item.setGoToDate(pullParser.nextText());
						// time is copied from the travel date.
						item.setTime(item.getGoToDate());
					} else if ("getName".equals(name)) {
						item.setTakeUserName(pullParser.nextText());
					} else if ("getPhone".equals(name)) {
						item.setTakePhoneNumber(pullParser.nextText());
					} else if ("count".equals(name)) {
						item.setCount(pullParser.nextText());
					} else if ("price".equals(name)) {
						item.setPrice(pullParser.nextText());
					} else if ("total".equals(name)) {
						// A non-numeric total throws NumberFormatException, which the loader
						// reports as message 2.
						item.setTotalPrice(Integer.parseInt(pullParser.nextText()));
					} else if ("flag".equals(name)) {
						item.setFlag(pullParser.nextText());
					}
				}
			}
			event = pullParser.next();
		}
		return list;
	}
}
