package com.talvetro.ego.util;

/**
 * 网络请求的返回内容
 */
public class MsgModel {
	private String msg;

	public MsgModel(String msg) {
		this.msg = msg;
	}

	public String getMsg() {
		return msg;
	}
}
