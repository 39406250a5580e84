/*
 * Holds a count and a sum as strings, exactly as set; any arithmetic on them is up to the caller.
 */
package com.talvetro.ego.model;

/**
 * 旅游卡价格：景点数和总价值
 */
public class FreeCardData {
	private String count;
	private String sum;

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}

	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}
}
