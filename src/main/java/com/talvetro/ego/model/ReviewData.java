/*
 * One review, made up of user name, creation time and content, all stored as plain strings with no
 * parsing.
 */
package com.talvetro.ego.model;

/**
 * 景点评论
 */
public class ReviewData {
	private String username;
	private String createTime;
	private String content;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
