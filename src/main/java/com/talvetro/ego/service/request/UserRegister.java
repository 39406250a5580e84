package com.talvetro.ego.service.request;

import com.talvetro.ego.model.RegisterInfoData;
import com.talvetro.ego.util.XmlUtil;

/**
 * 注册与找回密码请求
 */
public class UserRegister {

	public static RegisterInfoData userRegister(String userName, String password,
			String email) throws Exception {
		return XmlUtil.doRegisterGet(userName, password, email);
	}

	/**
	 * 找回密码（密码以短信发到该手机号）
	 */
	public static RegisterInfoData userForgetPassword(String userName)
			throws Exception {
		return XmlUtil.doForgetPasswordGet(userName);
	}
}
