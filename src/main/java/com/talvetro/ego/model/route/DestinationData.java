/*
 * Destination record whose id, name, update time, province id, type and remark are all strings.
 * Each getter returns exactly what its setter last stored.
 */
package com.talvetro.ego.model.route;

/**
 * 目的地城市
 */
public class DestinationData {
	private String destinationId;
	private String destinationName;
	private String updateTimes;
	private String provideId;
	private String type;
	private String remark;

	public String getDestinationId() {
		return destinationId;
	}

	public void setDestinationId(String destinationId) {
		this.destinationId = destinationId;
	}

	public String getDestinationName() {
		return destinationName;
	}

	public void setDestinationName(String destinationName) {
		this.destinationName = destinationName;
	}

	public String getUpdateTimes() {
		return updateTimes;
	}

	public void setUpdateTimes(String updateTimes) {
		this.updateTimes = updateTimes;
	}

	public String getProvideId() {
		return provideId;
	}

	public void setProvideId(String provideId) {
		this.provideId = provideId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
