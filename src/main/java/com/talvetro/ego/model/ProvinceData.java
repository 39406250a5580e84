/*
 * Province record whose id, name and idx are all kept as strings. The fields are spelled provideId
 * and provideName, and the accessor names follow that spelling.
 */
package com.talvetro.ego.model;

/**
 * 省份
 */
public class ProvinceData {
	private String provideId;
	private String provideName;
	private String idx;

	public String getProvideId() {
		return provideId;
	}

	public void setProvideId(String provideId) {
		this.provideId = provideId;
	}

	public String getProvideName() {
		return provideName;
	}

	public void setProvideName(String provideName) {
		this.provideName = provideName;
	}

	public String getIdx() {
		return idx;
	}

	public void setIdx(String idx) {
		this.idx = idx;
	}
}
