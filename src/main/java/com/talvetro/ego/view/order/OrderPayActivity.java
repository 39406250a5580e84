/*
 * Shows a ticket order passed in as the scenicOrder extra and sends it down one of two payment
 * routes. initView fills the summary and wires two mutually exclusive pay options. The next button
 * checks the network and posts message 1 to saleHandler. The handler then either hands the order
 * to WebPayActivity and closes, or computes the total and starts the Alipay client flow. Messages
 * 4 and 5 show and dismiss a progress dialog.
 */
package com.talvetro.ego.view.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.talvetro.ego.alipay.AliPayInfo;
import com.talvetro.ego.alipay.MobileSecurePayHelper;
import com.talvetro.ego.common.CommonUtil;
import com.talvetro.ego.model.order.ScenicOrder;
import com.talvetro.ego.view.R;

public class OrderPayActivity extends Activity {
	private Button nextButton;// 支付成功,进入下一步
	private RadioGroup pay;// 支付方式
	private ScenicOrder scenicOrder;// 预约信息
	private RadioButton clientPay, wapPay;// 客户端支付宝,wap支付宝
	private TextView scenic_name;// 景点名称
	private TextView scenic_price;// 景点价格
	private TextView playDate;// 游玩日期
	private TextView takeUserName;// 取票人
	private TextView takePhoneNumber;// 手机号码
	private TextView ticketEditText;// 购买数量
	private TextView idcard;// 身份证
	private TextView all_price;// 订单总价
	private TableRow tabCard;// 身份证所在区域，如果没有就不显示
	private boolean isWapPay = false; // 是否通过wap方式支付，默认是客户端支付
	private LinearLayout linClientPay;// 快捷支付
	private LinearLayout linWapPay;// 充值剩余款项
	private TextView sendAdress;// 配送地址
	private TextView postalCode;// 邮政编码
	private TextView tiketTypeTextView;// 票类型
	private Button order_back;
	private ProgressDialog progressDialog;// 进度条
	/**
	 * Runs on the main thread. Message 1 is posted from the next button rather than called
	 * directly, so the payment branch runs after the click handler returns.
	 */
	Handler saleHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1: {
					// The checked state of the wap button decides the route; client pay is the
					// default set in initView.
					if (wapPay.isChecked()) {
						Intent intent = new Intent();
						intent.putExtra("scenicOrder", scenicOrder);
						intent.setClass(OrderPayActivity.this,
								WebPayActivity.class);
						startActivity(intent);
						finish();
					} else {
						MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(
								OrderPayActivity.this);
						mspHelper.detectMobile_sp();
						System.out.println("-----------------clientPay:");
						Toast.makeText(OrderPayActivity.this,
								"转向支付宝客户端页面...", Toast.LENGTH_LONG).show();
						AliPayInfo api = new AliPayInfo(
								OrderPayActivity.this);
						// Count and price are strings on the order, and parseInt throws
						// NumberFormatException on a non-numeric value, which escapes this
						// handler. Example: count "3" and price "40" give 120, which is written
						// back as the total before the order goes to AliPayInfo.
						int total_money = Integer.parseInt(scenicOrder
								.getCount())
								* Integer.parseInt(scenicOrder.getPrice());
						scenicOrder.setTotalPrice(total_money);
						// 设置参数并启动安全支付控件
						api.addAliPayInfo(scenicOrder);
						
						
					}
					break;
				}
				case 4:
					// Both dialog messages do nothing while progressDialog is null.
					if (progressDialog != null) {
						progressDialog.setMessage("正在提交订单，请稍等...");
						progressDialog.show();
					}
					break;
				case 5:
					if (progressDialog != null) {
						progressDialog.dismiss();
					}
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_pay);
		// initView reads this order's fields at once, so the activity needs the scenicOrder extra
		// to start.
		scenicOrder = (ScenicOrder) getIntent().getSerializableExtra(
				"scenicOrder");
		initView();
	}

	public void initView() {
		scenic_name = (TextView) findViewById(R.id.scenic_name);
		scenic_name.setText(scenicOrder.getScenicName());
		tiketTypeTextView = (TextView) findViewById(R.id.tiketTypeTextView);
		tiketTypeTextView.setText(scenicOrder.getType());
		scenic_price = (TextView) findViewById(R.id.scenic_price);
		scenic_price.setText(scenicOrder.getPrice() + "元");
		all_price = (TextView) findViewById(R.id.all_price);
		// Shows the total carried in with the order. The client-pay branch recomputes it only when
		// payment starts.
		all_price.setText(scenicOrder.getTotalPrice() + "元");
		playDate = (TextView) findViewById(R.id.playDate);
		playDate.setText(scenicOrder.getTime());
		takeUserName = (TextView) findViewById(R.id.takeUserName);
		takeUserName.setText(scenicOrder.getTakeUserName());
		takePhoneNumber = (TextView) findViewById(R.id.takePhoneNumber);
		takePhoneNumber.setText(scenicOrder.getTakePhoneNumber());
		ticketEditText = (TextView) findViewById(R.id.ticketEditText);
		ticketEditText.setText(scenicOrder.getCount() + "张");
		sendAdress = (TextView) findViewById(R.id.sendAdress);
		idcard = (TextView) findViewById(R.id.idcard);
		tabCard = (TableRow) findViewById(R.id.tabCard);
		postalCode = (TextView) findViewById(R.id.postalCode);

		postalCode.setText(scenicOrder.getPostalCode());
		sendAdress.setText(scenicOrder.getSendAdress());
		String card = scenicOrder.getIdcard();
		// The ID card row is hidden for a null or empty value. Testing "".equals first keeps the
		// null case from throwing.
		if ("".equals(card) || card == null) {
			tabCard.setVisibility(View.GONE);
		} else {
			tabCard.setVisibility(View.VISIBLE);
			idcard.setText(card);
		}
		clientPay = (RadioButton) findViewById(R.id.clientPay);
		clientPay.setChecked(true);
		wapPay = (RadioButton) findViewById(R.id.wapPay);
		wapPay.setChecked(false);
		// The two listeners mirror each other so exactly one option stays checked. Checking wap
		// sets client to false; client's listener then sets wap to true, which is already its
		// state, so no further change event fires and the chain stops.
		wapPay.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				clientPay.setChecked(!wapPay.isChecked());
			}
		});

		clientPay.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
				wapPay.setChecked(!clientPay.isChecked());
			}
		});

		linClientPay = (LinearLayout) findViewById(R.id.linClientPay);
		// Tapping the whole row selects that option. The explicit second setChecked repeats what
		// the listeners already do.
		linClientPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				clientPay.setChecked(true);
				wapPay.setChecked(!clientPay.isChecked());
			}
		});

		linWapPay = (LinearLayout) findViewById(R.id.linWapPay);
		linWapPay.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				wapPay.setChecked(true);
				clientPay.setChecked(!wapPay.isChecked());
			}
		});
		order_back = (Button) findViewById(R.id.order_back);
		order_back.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				OrderPayActivity.this.finish();
			}

		});

		nextButton = (Button) findViewById(R.id.nextButton);
		nextButton.setOnClickListener(nextListener);
	}

	private OnClickListener nextListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Without a network nothing is posted, and the user stays on this screen.
			if (!CommonUtil.checkNetwork(OrderPayActivity.this)) {
				// 首先检测网络状态
				Toast.makeText(OrderPayActivity.this, "哎呀，您的网络好像有点问题，无法支付订单",
						Toast.LENGTH_LONG).show();
			} else {
				// 进入下单页面
				System.out.println("-----------begin:");
				saleHandler.sendEmptyMessage(1);
			}
		}
	};
}
