/*
 * Records one stop along a track: distance and time from the starting waypoint, plus country/city
 * and street text. All four are strings with plain accessors. The class is Serializable, so a
 * Location can be written out as a whole.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;

public class Location  implements Serializable{
     /**
      * Distance and time are unparsed text with no unit fixed here, so the code that writes them
      * and the code that reads them must agree on the format.
      */
     private String distancefromstarwaypoint;        //与出发点的距离
     private String timefromstartwaypoint;      	//与出发点到达时间
     private String countrycity;                //国家城市
     private String streetnumber;               //道路和号码
     
	public String getDistancefromstarwaypoint() {
		return distancefromstarwaypoint;
	}
	public void setDistancefromstarwaypoint(String distancefromstarwaypoint) {
		this.distancefromstarwaypoint = distancefromstarwaypoint;
	}
	public String getTimefromstartwaypoint() {
		return timefromstartwaypoint;
	}
	public void setTimefromstartwaypoint(String timefromstartwaypoint) {
		this.timefromstartwaypoint = timefromstartwaypoint;
	}
	public String getCountrycity() {
		return countrycity;
	}
	public void setCountrycity(String countrycity) {
		this.countrycity = countrycity;
	}
	public String getStreetnumber() {
		return streetnumber;
	}
	public void setStreetnumber(String streetnumber) {
		this.streetnumber = streetnumber;
	}   
     
     
}
