/*
 * Wraps a single user-name string.
 */
package com.talvetro.ego.model;

/**
 * 当前登录用户
 */
public class UserData {
	private String userName;

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
