/*
 * Serializable waypoint with name, creation date, coordinate string and this package's Location
 * type. All four fields have setters only.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;

public class Waypoint implements Serializable {
	private String name;			//路点名称
	private String creationdate;	//创建时间
	private String coordinate;		//坐标
	private Location location;		//位置

	public void setName(String name) {
		this.name = name;
	}
	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}
	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	public void setLocation(Location location) {
		this.location = location;
	}
}
