/*
 * One day of a route: id, title and body text, plus the id of the line it belongs to. line_id has
 * a setter but no getter.
 */
package com.talvetro.ego.model.route;

/**
 * 线路的一天行程
 */
public class RouteDay {
	private String day_id;
	private String day_title;
	private String day_content;
	private String line_id;

	public String getDay_id() {
		return day_id;
	}

	public void setDay_id(String day_id) {
		this.day_id = day_id;
	}

	public String getDay_title() {
		return day_title;
	}

	public void setDay_title(String day_title) {
		this.day_title = day_title;
	}

	public String getDay_content() {
		return day_content;
	}

	public void setDay_content(String day_content) {
		this.day_content = day_content;
	}

	public void setLine_id(String line_id) {
		this.line_id = line_id;
	}
}
