/*
 * Login response fields. result defaults to false until set.
 */
package com.talvetro.ego.model;

/**
 * 登录结果
 */
public class LoginData {
	private boolean result;
	private String message;
	private String user_id;
	private String user_name;

	public boolean isResult() {
		return result;
	}

	public void setResult(boolean result) {
		this.result = result;
	}

	/**
	 * message and user_name have setters only, so this type does not expose them for reading.
	 */
	public void setMessage(String message) {
		this.message = message;
	}

	public String getUser_id() {
		return user_id;
	}

	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}

	public void setUser_name(String user_name) {
		this.user_name = user_name;
	}
}
