/*
 * Lists the user's orders of one type; the title and order type come from intent extras in
 * onCreate. Each resume shows a loading dialog and, after a delay, fetches the orders for the user
 * id in GlobalStatic and binds them to the list. A failed fetch is replaced by an empty list with
 * a toast, so the screen still shows. Tapping a row stores that order in the static orderData
 * field and opens OrderDetailActivity, which reads the field in its own onCreate.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.OrderData;
import com.talvetro.ego.util.wdep.OrderUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.route.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/* 
 * 我的订单界面
 * 
 * */
public class OrderListActivity extends Activity {
	
	private TextView title,order_amount,date_luduan,order_state;
	private ListView  order_list;
	public CommonDialog  commonDialog ;
	private List<OrderData> orderDatas;
	private Button back;
	private OrderAdapter orderAdapter;
	private OrderUtil orderUtil;
	private String orderType="-1";
	/**
	 * Static so OrderDetailActivity can read the chosen order. It holds the last tapped order
	 * until another tap replaces it.
	 */
	public static OrderData orderData;
	private String orderTitle;
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					initList();
				} catch (Exception e) {
					// initList handles fetch failures itself, so this catch sees only exceptions
					// from the rest of initList.
					Toast.makeText(OrderListActivity.this, "网络异常...", Toast.LENGTH_LONG).show();
					e.printStackTrace();
				}
				commonDialog.miss();
				break;

			}
		}
		
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdep_order_list);
		title=(TextView) findViewById(R.id.title);
		orderTitle=getIntent().getStringExtra("title");
		title.setText(orderTitle);
		order_amount=(TextView) findViewById(R.id.order_amount);
		order_state=(TextView) findViewById(R.id.order_amount);
		order_list=(ListView) findViewById(R.id.order_list);
		orderType=getIntent().getStringExtra("orderType");
		
	
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new dialog is created on each resume and dismissed by the handler after the load.
		commonDialog = new CommonDialog(this);
		commonDialog .show("数据加载...");
		mHandler.sendEmptyMessageDelayed(1, 200);
	}
	
	
	private void initList(){
		if(orderUtil==null){
			orderUtil = new OrderUtil();
		}
		try {
			// The fetch runs on this thread inside the handler. On failure, the empty list keeps
			// the adapter and click listener working.
			orderDatas = orderUtil.getOrders(getOrderUrl());
		} catch (Exception e) {
			orderDatas = new ArrayList<OrderData>();
			Toast.makeText(this, "网络繁忙....", Toast.LENGTH_LONG).show();
			e.printStackTrace();
		}
		orderAdapter = new OrderAdapter(this, orderDatas);
		order_list.setAdapter(orderAdapter);
		
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Must be set before startActivity, since the detail screen reads it when it is
				// created.
				orderData=orderDatas.get(position);
				

				Intent i = new Intent(OrderListActivity.this,OrderDetailActivity.class);
				startActivity(i);

			
			}
		});
	}
	
	
	private String getOrderUrl() {
		// The query carries the user id and the order type from the intent; for example, user 7
		// and type 2 give userId=7&orderType=2.
		return "http://mobile.travel-app.example/searchOrder.do?userId="+GlobalStatic.menu_orderUserId+"&orderType="+orderType;
	}
	
	
	class OrderAdapter extends BaseAdapter{
		
		 List<OrderData> orderDatas;
         Context context;
         LayoutInflater mInflater;
         ViewHolder holder;
         public OrderAdapter(Context context,List<OrderData> orderDatas){
       	  this.orderDatas = orderDatas;
       	  this.context = context;
       	  mInflater = LayoutInflater.from(context);
         }
         
		@Override
		public int getCount() {
			return orderDatas.size();
		}

		@Override
		public OrderData getItem(int position) {
			return orderDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are inflated and cached only when no row is recycled; a recycled row's holder
			// comes from its tag.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.wdep_order_list_item, null);
				holder = new ViewHolder();
				holder.order_amount = (TextView) convertView.findViewById(R.id.order_amount);
				holder.date_luduan = (TextView) convertView.findViewById(R.id.date_luduan);
				holder.order_state = (TextView) convertView.findViewById(R.id.order_state);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The order_amount view shows the order id, and date_luduan shows the start date.
			holder.order_amount.setText(orderDatas.get(position).getOrder_id());
			holder.date_luduan.setText(orderDatas.get(position).getStart_date());
			// Same 0/1/2 status mapping as the detail screen; update_type must parse as an int.
			switch (Integer.parseInt(orderDatas.get(position).getUpdate_type())) {
			case 0:
				holder.order_state.setText("确认中");
				break;

			case 1:
				holder.order_state.setText("取消");
				break;
			case 2:
				holder.order_state.setText("完成");
				break;
			}
			
			return convertView;
		}
		class ViewHolder {
			  private TextView order_amount, date_luduan, order_state;			

			}

		}

}
