/*
 * Serializable journal entry made of a creation date and text, both plain strings.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;

public class Note implements Serializable {
	private String creationdate;	//创建时间
	private String text;			//日志内容

	public String getCreationdate() {
		return creationdate;
	}
	public void setCreationdate(String creationdate) {
		this.creationdate = creationdate;
	}
	public String getText() {
		return text;
	}
	public void setText(String text) {
		this.text = text;
	}
}
