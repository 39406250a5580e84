/*
 * Serializable holder for a list of coordinate strings, which stays null until setSegments stores
 * the list reference it is given.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;
import java.util.List;

public class Coordinates implements Serializable {
	private List<String> segments;	//轨迹坐标段

	public List<String> getSegments() {
		return segments;
	}
	public void setSegments(List<String> segments) {
		this.segments = segments;
	}
}
