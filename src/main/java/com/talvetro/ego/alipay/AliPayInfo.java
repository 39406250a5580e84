/*
 * Shows a payment result dialog for a scenic order based on a static flag. When the flag is set,
 * the order's flag becomes 1 and the dialog reports the total; otherwise the order is left
 * unchanged.
 */
package com.talvetro.ego.alipay;

import android.app.Activity;
import android.app.AlertDialog;

import com.talvetro.ego.model.order.ScenicOrder;

/**
 * 支付宝安全支付的替身（billing stand-in）：本机没有支付控件，支付一律答“未支付”，
 * 订单仍为待付款；只有测试自己调用 setPaid(true) 才答支付成功
 */
public class AliPayInfo {
	/**
	 * Static, so setPaid affects every instance until it is changed again.
	 */
	private static boolean paid = false;
	private Activity mActivity;

	public AliPayInfo(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 只供测试调用
	 */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public void addAliPayInfo(ScenicOrder order) {
		String message;
		if (paid) {
			order.setFlag("1");
			message = "订单" + order.getOrderCode() + "支付成功，共" + order.getTotalPrice() + "元";
		} else {
			message = "订单" + order.getOrderCode() + "未支付，仍为待付款";
		}
		new AlertDialog.Builder(mActivity).setTitle("支付宝").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
