/*
 * One point on a guide map, held entirely as strings, including its coordinates. Tutorials reads
 * xHeight and yCoordinate as integer pixel positions on the original image, after trimming. It
 * drops any point whose xHeight is null or empty. It also uses explainId to decide which point is
 * playing.
 */
package com.talvetro.ego.model;

/**
 * 导览图上的一个点（map_type 为 1 时是底图）
 */
public class DaoLanTuData {
	private String mapId;
	private String explainId;
	private String mapName;
	private String sceneryId;
	private String sceneryName;
	private String mapType;
	private String picurl;
	private String xHeight;
	private String yCoordinate;

	public String getMapId() {
		return mapId;
	}

	public void setMapId(String mapId) {
		this.mapId = mapId;
	}

	public String getExplainId() {
		return explainId;
	}

	public void setExplainId(String explainId) {
		this.explainId = explainId;
	}

	/**
	 * mapName has no getter in this class, so once set it cannot be read back through this type.
	 */
	public void setMapName(String mapName) {
		this.mapName = mapName;
	}

	/**
	 * sceneryId is likewise write-only here; only sceneryName is exposed for reading.
	 */
	public void setSceneryId(String sceneryId) {
		this.sceneryId = sceneryId;
	}

	public String getSceneryName() {
		return sceneryName;
	}

	public void setSceneryName(String sceneryName) {
		this.sceneryName = sceneryName;
	}

	public String getMapType() {
		return mapType;
	}

	public void setMapType(String mapType) {
		this.mapType = mapType;
	}

	public String getPicurl() {
		return picurl;
	}

	public void setPicurl(String picurl) {
		this.picurl = picurl;
	}

	public String getxHeight() {
		return xHeight;
	}

	public void setxHeight(String xHeight) {
		this.xHeight = xHeight;
	}

	public String getyCoordinate() {
		return yCoordinate;
	}

	public void setyCoordinate(String yCoordinate) {
		this.yCoordinate = yCoordinate;
	}
}
