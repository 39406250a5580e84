/*
 * Holds a single message string exactly as set.
 */
package com.talvetro.ego.model;

/**
 * 注册结果（message 为返回码）
 */
public class RegisterInfoData {
	private String message;

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
