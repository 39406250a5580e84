/*
 * Serializable imported trip with id, name, description, start and end dates as strings, plus
 * photos, a Route, waypoints and notes. Photos and notes start as empty lists, but their setters
 * replace the reference outright, so a getter returns whatever was last passed in.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 导入的行程；没有照片或日志时列表为空而非null
 */
public class Trip implements Serializable {
	private String id;
	private String name;			//行程名称
	private String desc;			//描述
	private String startdate;		//开始时间
	private String enddate;		//结束时间
	/**
	 * Starts as an empty ArrayList, which callers can append to directly through getPhotos.
	 */
	private List<Photo> photos = new ArrayList<Photo>();
	private Route route;
	/**
	 * Unlike photos and notes, this list starts null, and it has no getter here.
	 */
	private List<Waypoint> waypoints;
	private List<Note> notes = new ArrayList<Note>();

	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		this.desc = desc;
	}
	public String getStartdate() {
		return startdate;
	}
	public void setStartdate(String startdate) {
		this.startdate = startdate;
	}
	public String getEnddate() {
		return enddate;
	}
	public void setEnddate(String enddate) {
		this.enddate = enddate;
	}
	public List<Photo> getPhotos() {
		return photos;
	}
	public void setPhotos(List<Photo> photos) {
		this.photos = photos;
	}
	public Route getRoute() {
		return route;
	}
	public void setRoute(Route route) {
		this.route = route;
	}
	public void setWaypoints(List<Waypoint> waypoints) {
		this.waypoints = waypoints;
	}
	public List<Note> getNotes() {
		return notes;
	}
	public void setNotes(List<Note> notes) {
		this.notes = notes;
	}
}
