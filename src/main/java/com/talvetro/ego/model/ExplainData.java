/*
 * Serializable record for one scenic explanation, covering its text, image, resource path, mp3 and
 * download addresses, and coordinates as strings. Equality and hashing depend only on explainId.
 * Records that differ in every other field therefore still collapse to one entry in a HashSet or
 * HashMap.
 */
package com.talvetro.ego.model;

import java.io.Serializable;

/**
 * 景点讲解
 */
public class ExplainData implements Serializable {
	private static final long serialVersionUID = 1L;
	private String explainId;
	private String scenicId;
	private String explainName;
	private String scenicContent;
	private String explainImg;
	private String resourcePath;
	private String mp3Url;
	/**
	 * A boxed Integer, so it is null until set; unboxing it in that state throws
	 * NullPointerException.
	 */
	private Integer flag;
	private String explain_preferential;
	private String downurl;
	private String lat;
	private String longs;

	public String getExplainId() {
		return explainId;
	}

	public void setExplainId(String explainId) {
		this.explainId = explainId;
	}

	public String getScenicId() {
		return scenicId;
	}

	public void setScenicId(String scenicId) {
		this.scenicId = scenicId;
	}

	public String getExplainName() {
		return explainName;
	}

	public void setExplainName(String explainName) {
		this.explainName = explainName;
	}

	public String getScenicContent() {
		return scenicContent;
	}

	public void setScenicContent(String scenicContent) {
		this.scenicContent = scenicContent;
	}

	public String getExplainImg() {
		return explainImg;
	}

	public void setExplainImg(String explainImg) {
		this.explainImg = explainImg;
	}

	public String getResourcePath() {
		return resourcePath;
	}

	public void setResourcePath(String resourcePath) {
		this.resourcePath = resourcePath;
	}

	public String getMp3Url() {
		return mp3Url;
	}

	public void setMp3Url(String mp3Url) {
		this.mp3Url = mp3Url;
	}

	public Integer getFlag() {
		return flag;
	}

	public void setFlag(Integer flag) {
		this.flag = flag;
	}

	public String getExplain_preferential() {
		return explain_preferential;
	}

	public void setExplain_preferential(String explain_preferential) {
		this.explain_preferential = explain_preferential;
	}

	public String getDownurl() {
		return downurl;
	}

	public void setDownurl(String downurl) {
		this.downurl = downurl;
	}

	public String getLat() {
		return lat;
	}

	public void setLat(String lat) {
		this.lat = lat;
	}

	public String getLongs() {
		return longs;
	}

	public void setLongs(String longs) {
		this.longs = longs;
	}

	// 同一讲解（explainId 相同）只算一条
	@Override
	public boolean equals(Object o) {
		// Any subclass instance also passes this check, so it can compare equal to a plain
		// ExplainData with the same id.
		if (!(o instanceof ExplainData)) {
			return false;
		}
		String id = ((ExplainData) o).explainId;
		// Two records with null ids are equal to each other. A null id never equals a non-null
		// one, for example null versus "12".
		return explainId == null ? id == null : explainId.equals(id);
	}

	@Override
	public int hashCode() {
		// Null ids hash to 0, which keeps hashCode consistent with equals for the null case above.
		return explainId == null ? 0 : explainId.hashCode();
	}
}
