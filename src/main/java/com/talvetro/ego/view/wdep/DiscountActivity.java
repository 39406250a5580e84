/*
 * Shows the ticket discount list. Each time the screen resumes, it shows a loading dialog and
 * posts a delayed message. The handler then fetches the discounts, binds them to the list and
 * dismisses the dialog. Tapping a row copies that entry's five fields into intent extras and opens
 * DiscountDetailActivity, which reads them back under the same keys. The fetched list is kept in a
 * field shared by the click listener and the adapter, so a row position maps straight to the entry
 * shown in that row.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.model.wdep.DiscountData;
import com.talvetro.ego.util.wdep.DiscountUtil;
import com.talvetro.ego.view.R;
import com.talvetro.ego.view.route.CommonDialog;

import java.util.List;

/* 
 * 我的门票优惠界面
 * 
 * */
public class DiscountActivity extends Activity {
	
	private ListView dicount_list;
	private DicountAdapter dicountAdapter;
	private List<DiscountData> discountDatas;
	private DiscountUtil discountUtil;
	private CommonDialog commonDialog;
	/**
	 * Created on the main thread without a looper argument, so its messages run on the UI thread;
	 * what 1 is the only message it handles.
	 */
	private Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				try {
					initDicountList();
				} catch (Exception e) {
					// Any exception from the load ends up here, including one thrown by
					// getDiscounts. The dialog is still dismissed below, and the list keeps
					// whatever adapter it had before.
					Toast.makeText(DiscountActivity.this, "网络异常...", Toast.LENGTH_LONG).show();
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
		setContentView(R.layout.wdep_discount_list);
		dicount_list=(ListView) findViewById(R.id.discount_list);
		commonDialog  = new CommonDialog(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from the detail screen fetches and rebuilds the
		// list again.
		commonDialog .show("数据加载中....");
		// The 200 ms delay lets this method return and the dialog draw before the load runs in the
		// handler on the same thread.
		mHandler.sendEmptyMessageDelayed(1, 200);
		
	}
	
	public void initDicountList() throws Exception{
		
		// The helper is created on the first load and reused on later resumes.
		if(discountUtil==null){
			discountUtil = new DiscountUtil();
		}
		discountDatas = discountUtil.getDiscounts(getDiscountUrl());
		dicountAdapter = new DicountAdapter(this, discountDatas);
		Log.d("size", discountDatas.size()+"");
		dicount_list.setAdapter(dicountAdapter);
		
		dicount_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(DiscountActivity.this,DiscountDetailActivity.class);
				// position indexes the same list the adapter was built from, so it picks the
				// tapped entry.
				DiscountData discountData=discountDatas.get(position);
				i.putExtra("discount_name", discountData.getDiscount_name());
				i.putExtra("discount_content", discountData.getDiscount_content());
				i.putExtra("original_price", discountData.getOriginal_price());
				i.putExtra("discount_info", discountData.getDiscount_info());
				i.putExtra("favourable_price", discountData.getFavourable_price());
				startActivity(i);
				
			}
		});
		
		   
	}

	private String getDiscountUrl() {
		return "http://mobile.travel-app.example/searchFavourable.do";
	}

	class DicountAdapter extends BaseAdapter {
		List<DiscountData> discountDatas;
		Context context;
		LayoutInflater mInflater;
		
		DicountAdapter(Context context, List<DiscountData> discountDatas) {
			this.context = context;
			this.discountDatas = discountDatas;
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			return discountDatas.size();
		}

		@Override
		public DiscountData getItem(int position) {
			return discountDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder ;
			// A recycled row is reused only if it carries a holder; otherwise a fresh row is
			// inflated and its title view is cached in the tag.
			if ((convertView != null) && (convertView.getTag() != null)) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.wdep_discount_list_item, null);
				holder.discount_title=(TextView) convertView.findViewById(R.id.discount_title);
				convertView.setTag(holder);
			}
			// The background is set on every call, for new and recycled rows alike.
			convertView.setBackgroundResource(R.drawable.wdep_item2_select);
			holder.discount_title.setText(discountDatas.get(position).getDiscount_name());

			return convertView;
		}

	class ViewHolder {
		  private TextView discount_title;
		}
}
}
