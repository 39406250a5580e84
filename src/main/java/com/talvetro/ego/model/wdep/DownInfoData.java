/*
 * One download entry: resource name, scenic id, url, position, city id and city name. All six are
 * strings, returned exactly as set.
 */
package com.talvetro.ego.model.wdep;

/**
 * 下载记录
 */
public class DownInfoData {
	private String resource_name;
	private String scenicId;
	private String url;
	private String position;
	private String cityId;
	private String cityname;

	public String getResource_name() {
		return resource_name;
	}

	public void setResource_name(String resource_name) {
		this.resource_name = resource_name;
	}

	public String getScenicId() {
		return scenicId;
	}

	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityname() {
		return cityname;
	}

	public void setCityname(String cityname) {
		this.cityname = cityname;
	}
}
