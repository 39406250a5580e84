/*
 * Describes one guide section with an id, picture URL, type, index, name and show flag, plus an
 * ordered list of Content items. The constructor starts contents as an empty ArrayList, and
 * getContents returns that same list, so callers can add items to it in place.
 */
package com.talvetro.ego.modle.guide;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class StrategyData implements Serializable {
	private List<Content> contents;
	private String contentid;

	private String contentpicurl;

	private String contenttype, indexes;
	/**
	 * is_show is a string, not a boolean, and its accessors use the spelling Is_Show.
	 */
	private String contentname, is_show;

	public StrategyData() {
		this.contents = new ArrayList<Content>();
	}
	public String getContentid() {
		return contentid;
	}

	public void setContentid(String contentid) {
		this.contentid = contentid;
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

	public String getIndexes() {
		return indexes;
	}

	public void setIndexes(String indexes) {
		this.indexes = indexes;
	}

	public String getContentname() {
		return contentname;
	}

	public void setContentname(String contentname) {
		this.contentname = contentname;
	}

	public String getIs_Show() {
		return is_show;
	}

	public void setIs_Show(String is_show) {
		this.is_show = is_show;
	}

	public List<Content> getContents() {
		return contents;
	}

	/**
	 * Swaps in the whole list; passing null undoes the empty-list default set by the constructor.
	 */
	public void setContents(List<Content> contents) {
		this.contents = contents;
	}

}
