/*
 * Holds the text of one content item: intro text, a colour, two picture URLs, a text-box title, a
 * type and an index. Each value is set and read through a plain getter and setter with no checks,
 * so any field can stay null.
 */
package com.talvetro.ego.modle.guide;

import java.io.Serializable;

public class Content implements Serializable {
	/** 简介内容 */
	private String contentinfo;
	private String content_color;
	private String contentpicurl;
	/** 文本框内容 */
	private String infotitle;
	/** 文本图片内容 */
	private String infopicurl;
	/**
	 * Both stay raw strings, and nothing here parses or checks them, so a non-numeric index is
	 * stored as given.
	 */
	private String contenttype,infoindexes;
	public String getContentinfo() {
		return contentinfo;
	}
	public void setContentinfo(String contentinfo) {
		this.contentinfo = contentinfo;
	}
	
	/**
	 * The accessors are named getContentColor and setContentColor although the field is
	 * content_color, so code that matches by property name must use contentColor.
	 */
	public String getContentColor() {
		return content_color;
	}
	public void setContentColor(String content_color) {
		this.content_color = content_color;
	}
	
	public String getInfopicurl() {
		return infopicurl;
	}
	public void setInfopicurl(String infopicurl) {
		this.infopicurl = infopicurl;
	}
	public String getInfoindexes() {
		return infoindexes;
	}
	public void setInfoindexes(String infoindexes) {
		this.infoindexes = infoindexes;
	}
	public String getInfotitle() {
		return infotitle;
	}
	public void setInfotitle(String infotitle) {
		this.infotitle = infotitle;
	}
	public String getContentpicurl() {
		return contentpicurl;
	}
	public void setContentpicurl(String contentpicurl) {
		this.contentpicurl = contentpicurl;
	}
	public String getContenttype() {
		return contenttype;
	}
	public void setContenttype(String contenttype) {
		this.contenttype = contenttype;
	}

	
}
