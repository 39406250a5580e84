/*
 * Records one count, totle, against a cityId and an updateTime string through plain accessors;
 * totle is a primitive int and so reads 0 until set, and toString prints all three fields.
 */
package com.talvetro.ego.model;

public class ScenicTotal {
	private String cityId;
	private int totle;
	private String updateTime;
	public String getCityId() {
		return cityId;
	}
	public void setCityId(String cityId) {
		this.cityId = cityId;
	}
	public int getTotle() {
		return totle;
	}
	public void setTotle(int totle) {
		this.totle = totle;
	}
	public String getUpdateTime() {
		return updateTime;
	}
	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}
	@Override
	public String toString() {
		return "ScenicTotal [cityId=" + cityId + ", totle=" + totle
				+ ", updateTime=" + updateTime + "]";
	}
}
