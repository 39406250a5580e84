/*
 * Holds an id, a name and coordinates as strings. All four fields have setters only and no
 * getters, so this type cannot be read back directly.
 */
package com.talvetro.ego.model;

/**
 * 景点地图坐标
 */
public class MapInfoData {
	private String sceneryId;
	private String sceneryName;
	private String longs;
	private String lat;

	public void setSceneryId(String sceneryId) {
		this.sceneryId = sceneryId;
	}

	public void setSceneryName(String sceneryName) {
		this.sceneryName = sceneryName;
	}

	public void setLongs(String longs) {
		this.longs = longs;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}
}
