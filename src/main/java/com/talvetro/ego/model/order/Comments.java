/*
 * Comment on an order: order id, user id, text, satisfaction, result and scenic id, all strings.
 * result and scenicId have setters only, so this type cannot read them back, while the other four
 * are readable.
 */
package com.talvetro.ego.model.order;

/**
 * 订单评论
 */
public class Comments {
	private String orderId;
	private String userId;
	private String comments;
	private String satisfaction;
	private String result;
	private String scenicId;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getSatisfaction() {
		return satisfaction;
	}

	public void setSatisfaction(String satisfaction) {
		this.satisfaction = satisfaction;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}
}
