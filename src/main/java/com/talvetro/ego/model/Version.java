/*
 * Update descriptor whose fields are all strings, including versionCode and force. Comparing
 * versions or testing force therefore requires the caller to parse them first.
 */
package com.talvetro.ego.model;

/**
 * 版本信息
 */
public class Version {
	private String appName;
	private String appPath;
	private String versionName;
	private String versionCode;
	private String force;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getAppPath() {
		return appPath;
	}

	public void setAppPath(String appPath) {
		this.appPath = appPath;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getForce() {
		return force;
	}

	public void setForce(String force) {
		this.force = force;
	}
}
