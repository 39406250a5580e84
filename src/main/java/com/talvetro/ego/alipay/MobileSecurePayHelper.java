/*
 * Reports whether the payment client package named below is installed, and treats a missing
 * package as false.
 */
package com.talvetro.ego.alipay;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * 支付宝安全支付控件检测的替身（billing stand-in）：只查看支付宝客户端是否已安装，
 * 不从assets安装控件
 */
public class MobileSecurePayHelper {
	private Context mContext;

	public MobileSecurePayHelper(Context context) {
		mContext = context;
	}

	public boolean detectMobile_sp() {
		try {
			// Flags 0 asks only for basic package info; the lookup throws when the package is
			// absent.
			mContext.getPackageManager().getPackageInfo("com.alipay.android.app", 0);
			return true;
		} catch (NameNotFoundException e) {
			return false;
		}
	}
}
