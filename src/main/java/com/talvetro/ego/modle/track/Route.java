/*
 * Summarises a recorded route: distance covered, average speed, lowest and highest altitude and
 * total elapsed time, all as strings, plus a Coordinates object. Serializing a Route also
 * serializes its Coordinates when that field is set.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;

public class Route  implements Serializable{
     private String distancecovered;    //里程
     private String averagespeed;       //平均速度
     /**
      * Min and max altitude are separate strings, and nothing here checks that min is not above
      * max.
      */
     private String minaltitude;        //最低海拔
     private String maxaltitude;        //最高海拔
     private String elapsedtime;        //总耗时
     /**
      * When set, this must be serializable, or writing a Route fails with
      * NotSerializableException.
      */
     private Coordinates coordinates;
     
    
	public String getDistancecovered() {
		return distancecovered;
	}
	public void setDistancecovered(String distancecovered) {
		this.distancecovered = distancecovered;
	}
	public String getAveragespeed() {
		return averagespeed;
	}
	public void setAveragespeed(String averagespeed) {
		this.averagespeed = averagespeed;
	}
	public String getMinaltitude() {
		return minaltitude;
	}
	public void setMinaltitude(String minaltitude) {
		this.minaltitude = minaltitude;
	}
	public String getMaxaltitude() {
		return maxaltitude;
	}
	public void setMaxaltitude(String maxaltitude) {
		this.maxaltitude = maxaltitude;
	}
	public String getElapsedtime() {
		return elapsedtime;
	}
	public void setElapsedtime(String elapsedtime) {
		this.elapsedtime = elapsedtime;
	}
	public Coordinates getCoordinates() {
		return coordinates;
	}
	public void setCoordinates(Coordinates coordinates) {
		this.coordinates = coordinates;
	}
     
     
     
}
