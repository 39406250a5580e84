package com.talvetro.ego.service.request;

import android.os.Handler;

import com.talvetro.ego.model.LoginData;
import com.talvetro.ego.util.XmlUtil;

/**
 * 用户登录请求
 */
public class UserLogin {

	/**
	 * 登录。用户名为空时向 handler 发 1，密码为空时发 2，并返回 null
	 */
	public static LoginData userOrderLogin(String userName, String password,
			Handler handler) throws Exception {
		if (userName == null || userName.trim().length() == 0) {
			handler.sendEmptyMessage(1);
			return null;
		}
		if (password == null || password.trim().length() == 0) {
			handler.sendEmptyMessage(2);
			return null;
		}
		return XmlUtil.doOrderLoginGet(userName, password);
	}
}
