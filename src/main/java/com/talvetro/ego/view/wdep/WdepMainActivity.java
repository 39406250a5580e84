/*
 * Builds a two-section menu screen from lists of MainItemData rows, each list shown by an
 * ItemAdapter. onCreate only finds the two ListViews. Every onResume rebuilds both row lists,
 * their adapters and their click listeners, then stores a fresh network check on the static
 * StartEgo flag. A row's mtype picks its layout and whether it is clickable, and its remark picks
 * the activity a click opens.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.db.wdep.MainItemBiz;
import com.talvetro.ego.model.GlobalStatic;
import com.talvetro.ego.model.wdep.MainItemData;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.StartEgo;

import java.util.ArrayList;
import java.util.List;

public class WdepMainActivity extends Activity {

	private ListView my_list, order_list;

	// 我的信息数据
	private List<MainItemData> myDatas;
	// 管理数据
	private List<MainItemData> orderDatas;
	
	private ItemAdapter myItemAdapter, orderAdapter;

	private MainItemBiz mib;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.wdep_main);

		my_list = (ListView) findViewById(R.id.my_list);
		order_list = (ListView) findViewById(R.id.order_list);

	}

	@Override
	public void onResume() {
		super.onResume();

		// The rows are rebuilt here rather than in onCreate, so the username row reads
		// GlobalStatic.menu_orderUsername again each time the screen resumes.
		initMyDatas();
		initMyOrders();
		// Other code reading the static StartEgo flag sees the result of this check.
		StartEgo.mIsNetworkAvailable = CommonUtil.checkNetwork(this);
		if (StartEgo.mIsNetworkAvailable == false) {
			Toast.makeText(this, "无网络", Toast.LENGTH_LONG).show();
		}
	}

	// 我的资料
	private void initMyDatas() {
		myDatas = new ArrayList<MainItemData>();
		// 我的资料 title
		MainItemData titleMid = new MainItemData();
		titleMid.setItem1("我的资料");
		// Mtype "1" marks a section title. The adapter inflates wdep_main_item1 for it and reports
		// it as disabled, so it takes no clicks.
		titleMid.setMtype("1");
		myDatas.add(titleMid);

		MainItemData userMid = new MainItemData();
		userMid.setItem1("用户名: " + GlobalStatic.menu_orderUsername);
		userMid.setMtype("3");
		// The click listener matches the remark "user" to open UserEditActivity.
		userMid.setRemark("user");
		myDatas.add(userMid);

		myItemAdapter = new ItemAdapter(WdepMainActivity.this, myDatas);
		my_list.setAdapter(myItemAdapter);

		// *** 点击事件
		my_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> myarg0, View v, int position,
					long arg3) {

				// position indexes myDatas directly because the adapter is backed by this same
				// list. Title rows never reach this listener, since isEnabled returns false for
				// them.
				if (myDatas.get(position).getRemark().equals("user")) {
					Intent i = new Intent(WdepMainActivity.this,
							UserEditActivity.class);
					startActivity(i);
				}

			}
		});
	}

	// 管理
	private void initMyOrders() {
		orderDatas = new ArrayList<MainItemData>();

		MainItemData titleMid = new MainItemData();
		titleMid.setItem1("其他管理");
		titleMid.setMtype("1");
		orderDatas.add(titleMid);
		
		MainItemData coupMid = new MainItemData();
		coupMid.setMtype("2");
		coupMid.setItem1("我的优惠");
		coupMid.setRemark("myPreferential");
		orderDatas.add(coupMid);

		MainItemData qrCodeMid = new MainItemData();
		qrCodeMid.setItem1("二维码");
		qrCodeMid.setMtype("3");
		qrCodeMid.setRemark("qrCode");
		orderDatas.add(qrCodeMid);

		orderAdapter = new ItemAdapter(WdepMainActivity.this, orderDatas);
		order_list.setAdapter(orderAdapter);

		// *** 点击事件
		order_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> myarg0, View v, int position,
					long arg3) {
				// Dispatches on the remark: "myPreferential" opens DiscountActivity, "qrCode"
				// opens QRCodeActivity, and "car" opens OrderListActivity with orderType "3" and a
				// title extra. Any other remark does nothing.
				if(orderDatas.get(position).getRemark().equals("myPreferential")) {
					Intent i = new Intent(WdepMainActivity.this,
							DiscountActivity.class);
					startActivity(i);
				}
				else if (orderDatas.get(position).getRemark().equals("qrCode")) {
					Intent i = new Intent(WdepMainActivity.this,
							QRCodeActivity.class);
					startActivity(i);
				} else if (orderDatas.get(position).getRemark().equals("car")) {
					Intent i = new Intent(WdepMainActivity.this,
							OrderListActivity.class);
					i.putExtra("orderType", "3");
					i.putExtra("title", "租车订单");
					startActivity(i);
				}

			}
		});
	}

	/**
	 * Keeps a reference to the caller's list rather than a copy, so getCount and getItem read that
	 * list as it stands at each call.
	 */
	class ItemAdapter extends BaseAdapter {

		private Context context;
		/**
		 * 列表数据
		 */
		private List<MainItemData> mainItemDatas;
		/**
		 * 布局加载器
		 */
		private LayoutInflater mLayoutInflater;

		/**
		 * 
		 * 构造方法
		 * 
		 * @param context
		 * @param mainItemDatas
		 */
		public ItemAdapter(Context context, List<MainItemData> mainItemDatas) {
			this.mainItemDatas = mainItemDatas;
			this.context = context;
			mLayoutInflater = LayoutInflater.from(context);
		}

		public int getCount() {
			return mainItemDatas.size();
		}

		public MainItemData getItem(int position) {
			return mainItemDatas.get(position);
		}

		public long getItemId(int position) {
			// The rows carry no id of their own, so the position doubles as the id.
			return position;
		}

		/**
		 * ListView calls this to decide whether a row is clickable. Title rows return false; all
		 * others defer to BaseAdapter, which returns true.
		 */
		public boolean isEnabled(int position) {
			if (getItem(position).getMtype().equals("1")) {
				return false;
			} else {
				return super.isEnabled(position);
			}
		}

		/**
		 * Inflates a new row view on every call without using convertView, and picks the layout
		 * from mtype. "1" gives the title layout, while "2" and "3" give item layouts with their
		 * own selector backgrounds. For these three types, exactly one holder field is set, so
		 * exactly one null check below passes and shows item1.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			final MainItemData mainItemData = getItem(position);
			View v = null;
			final ViewHolder holder = new ViewHolder();
			if (mainItemData.getMtype().equals("1")) {
				v = mLayoutInflater.inflate(R.layout.wdep_main_item1, null);
				holder.content1 = (TextView) v.findViewById(R.id.content1);
			} else if (mainItemData.getMtype().equals("2")) {
				v = mLayoutInflater.inflate(R.layout.wdep_main_item2, null);
				holder.content2 = (TextView) v.findViewById(R.id.content2);
				v.setBackgroundResource(R.drawable.wdep_item2_select);
			} else if (mainItemData.getMtype().equals("3")) {
				v = mLayoutInflater.inflate(R.layout.wdep_main_item3, null);
				holder.content3 = (TextView) v.findViewById(R.id.content3);
				v.setBackgroundResource(R.drawable.wdep_item3_select);
			}

			v.setTag(holder);

			if (holder.content1 != null) {
				holder.content1.setText(mainItemData.getItem1());
			}
			if (holder.content2 != null) {
				holder.content2.setText(mainItemData.getItem1());
			}
			if (holder.content3 != null) {
				holder.content3.setText(mainItemData.getItem1());
			}

			return v;
		}
	}

	/**
	 * Exactly one field is non-null, matching the layout chosen in getView, and the holder is
	 * stored as that view's tag.
	 */
	class ViewHolder {
		TextView content1;
		TextView content2;
		TextView content3;
	}

}
