/*
 * Shows a user's scenic-spot orders as rows with the name, order code, visit date, a status text
 * and a price after a yuan sign. Rows reuse a ViewHolder kept in the view tag, and backgrounds
 * alternate between two drawables by position.
 */
package com.talvetro.ego.adapter.scenic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.view.R;

import java.util.List;

public class ScenicOrderListAdapter extends BaseAdapter{
	
	Context context;
	
	private List<ScenicOrder> data;
	private LayoutInflater inflater;
	
	public ScenicOrderListAdapter(Context context, List<ScenicOrder> data){
		this.inflater = LayoutInflater.from(context);
		this.context = context;
		this.data = data;
	}
	
	/**
	 * Appends into the same list object held since construction, so the caller's list grows as
	 * well; a null list is simply replaced.
	 */
	public void addData(List<ScenicOrder> data){
		if(this.data == null){
			this.data = data;
		}else{
			this.data.addAll(data);
		}
	}

	public int getCount() {
		return data == null ? 0 : data.size();
	}
	 
	public Object getItem(int position) {
		return data.get(position);
	}
 
	public long getItemId(int position) {
		return 0;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView==null){
			convertView = inflater.inflate(R.layout.scenic_order_item, null);
			holder = new ViewHolder();
			holder.scenicName = (TextView)convertView.findViewById(R.id.scenicName);
			holder.scenicOrderTime = (TextView)convertView.findViewById(R.id.scenicOrderTime);
			holder.orderFlag = (TextView)convertView.findViewById(R.id.orderFlag);
			holder.orderMoney = (TextView)convertView.findViewById(R.id.orderMoney);
			holder.scenicOrderCode = (TextView)convertView.findViewById(R.id.scenicOrderCode);
			holder.orderLinearLayout = (LinearLayout)convertView.findViewById(R.id.order_list_backgroud);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder)convertView.getTag();
		}
		// The background is set on every bind because a recycled row still has the one from its
		// previous position.
		holder.orderLinearLayout.setBackgroundResource(getImageId(position));
		ScenicOrder scenicOrder = data.get(position);
		holder.scenicName.setText(scenicOrder.getScenicName());
		holder.scenicOrderCode.setText(scenicOrder.getOrderCode());
		holder.scenicOrderTime.setText(scenicOrder.getGoToDate());
		// The deposit-paid text is the fallback for any flag other than "1" to "5", null included,
		// since calling equals on the literal does not throw on null.
		String result = "已付预订金";
		if("1".equals(scenicOrder.getFlag())){
			result = "预定成功";
		}else if("2".equals(scenicOrder.getFlag())){
			result = "待付款";
		}else if("3".equals(scenicOrder.getFlag())){
			result = "预定成功未使用";
		}else if("4".equals(scenicOrder.getFlag())){
			result = "已使用";
		}else if("5".equals(scenicOrder.getFlag())){
			result = "取消";
		}
		holder.orderFlag.setText(result);
		holder.orderMoney.setText("¥"+scenicOrder.getPrice());
		return convertView;
	}
	
	class ViewHolder{
		TextView scenicName;
		TextView scenicOrderCode;
		TextView scenicOrderTime;
		TextView orderFlag;
		TextView orderMoney;
		LinearLayout orderLinearLayout;
	}
	
	private int getImageId(int pos){
		int imageId = R.drawable.order_item_backgroud;
		// Example: position 0 gives 1 and the plain background, and position 1 gives 0 and the
		// select background, so rows alternate and start with the plain one.
		int tmppos = (pos+1)% 2;
		switch(tmppos){
		case 0:
			imageId = R.drawable.order_item_backgroud_select;
			break;
		case 1:
			imageId = R.drawable.order_item_backgroud;
			break;
		case 2:
			imageId = R.drawable.order_item_backgroud_select;
			break;
		}
		return  imageId;
	}

}
