/*
 * Shows one ticket discount from the five string extras that DiscountActivity puts on its intent,
 * filling the detail layout's text views once in onCreate.
 */
package com.talvetro.ego.view.wdep;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.talvetro.ego.view.R;

/* 
 * 我的门票优惠详情界面
 * 
 * */
public class DiscountDetailActivity extends Activity {
	
	private TextView discount_name,discount_content,discount_info,original_price,favourable_price;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wdep_discount_detail);
		discount_name=(TextView) findViewById(R.id.discount_name);
		discount_content=(TextView) findViewById(R.id.discount_content);
		original_price=(TextView) findViewById(R.id.original_price);
		discount_info=(TextView) findViewById(R.id.discount_info);
		favourable_price=(TextView) findViewById(R.id.favourable_price);
		initDiscount();
		
	}

	public void initDiscount(){
		
		discount_name.setText(getIntent().getStringExtra("discount_name"));
		discount_content.setText(getIntent().getStringExtra("discount_content"));
		// Name and content are set as given. These three are set only when present and non-empty,
		// so otherwise the layout's own text stays.
		String dis_info=getIntent().getStringExtra("discount_info");
		if(dis_info!=null&&!"".equals(dis_info))
		{
			discount_info.setText(dis_info);
		}
		String ori_price=getIntent().getStringExtra("original_price");
		if(ori_price!=null&&!"".equals(ori_price))
		{
			original_price.setText(ori_price);
		}
		String fav_price=getIntent().getStringExtra("favourable_price");
		if(fav_price!=null&&!"".equals(fav_price))
		{
			// The price gets the yuan suffix, so "80" is shown as "80元".
			favourable_price.setText(fav_price+"元");
		}
		
	}
}
