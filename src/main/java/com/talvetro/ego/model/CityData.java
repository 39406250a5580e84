/*
 * Plain holder for one city record: its id, display name, owning province id, the city_py text, an
 * image reference and the letterIndex flag. Each getter returns exactly what its setter last
 * stored, with no checks; string fields start null and letterIndex starts false.
 */
package com.talvetro.ego.model;

/**
 * 城市
 */
public class CityData {
	private String cityId;
	private String cityName;
	private String provinceId;
	private String city_py;
	private String cityImg;
	private boolean letterIndex;

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getCity_py() {
		return city_py;
	}

	public void setCity_py(String city_py) {
		this.city_py = city_py;
	}

	public String getCityImg() {
		return cityImg;
	}

	public void setCityImg(String cityImg) {
		this.cityImg = cityImg;
	}

	public boolean isLetterIndex() {
		return letterIndex;
	}

	public void setLetterIndex(boolean letterIndex) {
		this.letterIndex = letterIndex;
	}
}
