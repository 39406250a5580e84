/*
 * Shows the details of the order tapped in OrderListActivity, taken from that class's static
 * orderData field, which must be set before this screen starts. After a short delay, init flattens
 * the order into label/value rows in three sections (order, rental car and contact). It binds them
 * to the list through an adapter that picks a row layout by type. Any exception while building the
 * rows is caught in the handler and shown as a toast, and the dialog is still dismissed. The
 * button just finishes the screen.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.model.wdep.MainItemData;
import com.talvetro.ego.model.wdep.OrderData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.route.CommonDialog;

import java.util.ArrayList;
import java.util.List;

/* 
 * 订单详情界面
 * 
 * */
public class OrderDetailActivity extends Activity {
	private Button  order_bt_list;
	private ListView order_message_list;
	private OrderDetailAdapter orderAdapter;
	private List<MainItemData> orderDatas;
	private CommonDialog commonDialog;
	private OrderData orderData;
	/**
	 * Runs on the UI thread; only what 1, posted from onCreate, is handled.
	 */
	private Handler mHandler =new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					init();
				} catch (Exception e) {
					Toast.makeText(OrderDetailActivity.this, "网络异常...", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.wdep_order_detail);
		order_bt_list=(Button) findViewById(R.id.order_bt_list);
		// Read once here. The rows are built only from onCreate, not on resume, so a later change
		// to the static field is not shown.
		orderData=OrderListActivity.orderData;
		order_bt_list.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		order_message_list=(ListView) findViewById(R.id.order_message_list);
		commonDialog  = new CommonDialog(this);
		commonDialog .show("数据加载...");
		// The delay lets the loading dialog draw before init builds the rows on this same thread.
		mHandler.sendEmptyMessageDelayed(1, 200);
	}
	
	private void init(){
		// A new list is made on each call. The three section builders append to it in the order
		// below, which is the order the rows appear.
		orderDatas =  new ArrayList<MainItemData>();
		initOrder();
		initCar();//租车内容
		initContact();//联系人信息
		orderAdapter =new OrderDetailAdapter(this, orderDatas);
		order_message_list.setAdapter(orderAdapter);
	}
	/**
	 * 联系人信息
	 */
	private void initContact() {
		// Row type 1 is a section header with only a value text. Type 2 is a label/value row. Type
		// 3 has the same shape but marks the last row of each section and is inflated from its own
		// layout.
		MainItemData contactTitle=new MainItemData();
		contactTitle.setMtype("1");
		contactTitle.setItem2("联系人信息");
		orderDatas.add(contactTitle);
		MainItemData contactPhone=new MainItemData();
		contactPhone.setMtype("3");
		contactPhone.setItem1("联系电话");
		contactPhone.setItem2(orderData.getContact_phone());
		orderDatas.add(contactPhone);
	
	}
	/**
	 * 订单信息
	 */
	public void initOrder() {
		MainItemData orderTitle=new MainItemData();
		orderTitle.setMtype("1");
		orderTitle.setItem2("订单信息");
		orderDatas.add(orderTitle);
		MainItemData orderNumber=new MainItemData();
		orderNumber.setMtype("2");
		orderNumber.setItem1("订单编号");
		orderNumber.setItem2(orderData.getOrder_number());
		orderDatas.add(orderNumber);
		MainItemData orderDate=new MainItemData();
		orderDate.setMtype("2");
		orderDate.setItem1("订单日期");
		orderDate.setItem2(orderData.getStart_date());
		orderDatas.add(orderDate);
		MainItemData orderPrice=new MainItemData();
		orderPrice.setMtype("2");
		orderPrice.setItem1("订单价格");
		orderPrice.setItem2(orderData.getOrder_price());
		orderDatas.add(orderPrice);
		MainItemData orderSate=new MainItemData();
		orderSate.setMtype("3");
		orderSate.setItem1("订单状态");
		// update_type must parse as an int or this throws. The values 0, 1 and 2 map to
		// confirming, cancelled and completed; any other value leaves the status text unset.
		switch (Integer.parseInt(orderData.getUpdate_type())) {
		case 0:
			orderSate.setItem2("确认中");
			break;

		case 1:
			orderSate.setItem2("取消");
			break;
		case 2:
			orderSate.setItem2("完成");
			break;
		}
		orderDatas.add(orderSate);
		
		
		
	}


	/**
	 * 租车内容
	 */
	private void initCar() {
		// initContent
		MainItemData carTitle=new MainItemData();
		carTitle.setMtype("1");
		carTitle.setItem2("租车内容");
		orderDatas.add(carTitle);
		// initCarType
		MainItemData carType=new MainItemData();
		carType.setMtype("2");
		carType.setItem1("车型名称");
		carType.setItem2(orderData.getModel_name());
		orderDatas.add(carType);
		// initRentCount
		MainItemData rent_count=new MainItemData();
		rent_count.setMtype("2");
		rent_count.setItem1("预订数量");
		rent_count.setItem2(orderData.getReservation_count());
		orderDatas.add(rent_count);
		// initTime
		MainItemData bookTime=new MainItemData();
		bookTime.setMtype("2");
		bookTime.setItem1("预订时间");
		bookTime.setItem2(orderData.getBooking_time());
		orderDatas.add(bookTime);
		// initRentStore
		MainItemData rent_store=new MainItemData();
		rent_store.setMtype("2");
		rent_store.setItem1("租车门店");
		rent_store.setItem2(orderData.getRent_store_name());
		orderDatas.add(rent_store);
		// initReturnStore
		MainItemData return_store=new MainItemData();
		return_store.setMtype("2");
		return_store.setItem1("还车门店");
		return_store.setItem2(orderData.getReturn_store_name());
		orderDatas.add(return_store);
		// initRentTimeAndReturnTime
		MainItemData rent_time=new MainItemData();
		rent_time.setMtype("2");
		rent_time.setItem1("租车时间");
		rent_time.setItem2(orderData.getRent_time());
		orderDatas.add(rent_time);
		MainItemData return_time=new MainItemData();
		return_time.setMtype("3");
		return_time.setItem1("还车时间");
		return_time.setItem2(orderData.getReturn_time());
		orderDatas.add(return_time);
		
	}
	class OrderDetailAdapter extends BaseAdapter{
          List<MainItemData> datas;
          Context context;
          LayoutInflater mInflater;
          /**
           * This shared field is reassigned by each getView call. It only carries views between
           * the lookups and the setText calls within one call.
           */
          ViewHolder holder;
          public OrderDetailAdapter(Context context,List<MainItemData> datas){
        	  this.datas = datas;
        	  this.context = context;
        	  mInflater = LayoutInflater.from(context);
          }
		@Override
		public int getCount() {
			return datas.size();
		}

		@Override
		public MainItemData getItem(int position) {
			return datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MainItemData Datas=getItem(position);
			View view=null;
			// convertView is ignored: every call inflates a fresh row with a new holder, choosing
			// the layout from the row's type.
			holder =new ViewHolder();
			if(Datas.getMtype().equals("1")){
				
				view=mInflater.inflate(R.layout.wdep_odlist_item1, null);
			
				holder.content2 = (TextView) view.findViewById(R.id.content2);

			}else if(Datas.getMtype().equals("2")){
				view=mInflater.inflate(R.layout.wdep_odlist_item2, null);
				
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.content2 = (TextView) view.findViewById(R.id.content2);
			}else if(Datas.getMtype().equals("3")){

				view=mInflater.inflate(R.layout.wdep_odlist_item3, null);
				
				holder.prompt = (TextView) view.findViewById(R.id.prompt);
				holder.content2 = (TextView) view.findViewById(R.id.content2);
			}
			view.setTag(holder);
			// A text is skipped when its value is the empty string, leaving the layout's default
			// text.
			if(!"".equals(Datas.getItem1())){
				holder.prompt.setText(Datas.getItem1());
			}
			if(!"".equals(Datas.getItem2())){
				holder.content2.setText(Datas.getItem2());
			}
			return view;
		}
		public class ViewHolder {
			private TextView content1, content2, prompt;			

		}
          
      }
}
