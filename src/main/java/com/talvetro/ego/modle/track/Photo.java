package com.talvetro.ego.modle.track;

import java.io.Serializable;

/**
 * Serializable photo entry. Its Location type resolves within this package, since nothing is
 * imported for it. Only the large image address, coordinate string and description can be read
 * back; name, small image address, date taken and location have setters only.
 */
public class Photo implements Serializable {
	private String name;			//照片名称
	private String largesrcurl;	//大图地址
	private String smallsrcurl;	//小图地址
	private String datetaken;		//拍摄时间
	/**
	 * A comma-separated string of four parts; it is stored as given and never split here.
	 */
	private String coordinate;		//坐标 经度,纬度,海拔,x
	private String desc;			//照片描述
	private Location location;		//位置

	public void setName(String name) {
		this.name = name;
	}
	public String getLargesrcurl() {
		return largesrcurl;
	}
	public void setLargesrcurl(String largesrcurl) {
		this.largesrcurl = largesrcurl;
	}
	public void setSmallsrcurl(String smallsrcurl) {
		this.smallsrcurl = smallsrcurl;
	}
	public void setDatetaken(String datetaken) {
		this.datetaken = datetaken;
	}
	public String getCoordinate() {
		return coordinate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
}
