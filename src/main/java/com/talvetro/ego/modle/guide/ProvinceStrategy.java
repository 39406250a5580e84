/*
 * Carries one guide entry for a province or city: ids, a display name, two image paths, date,
 * version, download size and count, an introduction, a download URL and an update date. Every
 * value is a String with a plain getter and setter and no validation, so numbers and dates come in
 * and go out unparsed, and unset fields read as null. Instances are collected in
 * ProvinceStrategyList.
 */
package com.talvetro.ego.modle.guide;

/**
 * 省份攻略实体类
 */

public class ProvinceStrategy {
	// 省份和城市的编号
	private String provinceId, cityid;
	// 攻略封面图的路径
	private String strategy_img_path, locImgPath;
	// 城市或县的名字
	private String strategy_name;
	// 攻略的id
	private String strategy_id;
	// 攻略的时间和版本
	private String strategy_date, version;
	// 攻略的下载大小和下载量
	private String downloadsize, downloads;

	/**
	 * Kept as text, and nothing here enforces any order between update_date and strategy_date.
	 */
	private String introduction, download_url;
	private String update_date;

	/**
	 * A second image path beside strategy_img_path; the two are independent, and setting one never
	 * changes the other.
	 */
	public String getLocImgPath() {
		return locImgPath;
	}

	public void setLocImgPath(String locImgPath) {
		this.locImgPath = locImgPath;
	}

	public String getCityid() {
		return cityid;
	}

	public void setCityid(String cityid) {
		this.cityid = cityid;
	}

	public String getStrategy_name() {
		return strategy_name;
	}

	public void setStrategy_name(String strategy_name) {
		this.strategy_name = strategy_name;
	}

	public String getStrategy_id() {
		return strategy_id;
	}

	public void setStrategy_id(String strategy_id) {
		this.strategy_id = strategy_id;
	}

	public String getStrategy_date() {
		return strategy_date;
	}

	public void setStrategy_date(String strategy_date) {
		this.strategy_date = strategy_date;
	}

	/**
	 * Reads downloadsize, but the accessor pair is spelled Bownload, so callers and any name-based
	 * mapping must use getBownloadSize and setBownloadSize.
	 */
	public String getBownloadSize() {
		return downloadsize;
	}

	public void setBownloadSize(String downloadsize) {
		this.downloadsize = downloadsize;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}

	public String getUpdate_date() {
		return update_date;
	}

	public void setUpdate_date(String update_date) {
		this.update_date = update_date;
	}

	/**
	 * downloads is a count stored as text, so raising it means parsing the string and writing a
	 * new one back.
	 */
	public void setDownloads(String downloads) {
		this.downloads = downloads;
	}

	public String getDownloads() {
		return downloads;
	}

	public String getStrategy_img_path() {
		return strategy_img_path;
	}

	public void setStrategy_img_path(String strategy_img_path) {
		this.strategy_img_path = strategy_img_path;
	}

	public String getDownload_url() {
		return download_url;
	}

	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

}
