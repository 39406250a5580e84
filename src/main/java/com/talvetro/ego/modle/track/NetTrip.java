/*
 * Serializable reference to a downloadable trip, holding an id, a name and a download address as
 * strings, each readable and writable.
 */
package com.talvetro.ego.modle.track;

import java.io.Serializable;

public class NetTrip implements Serializable {
	private String trip_id;		//轨迹ID
	private String trip_name;		//轨迹名称
	private String download_url;	//下载地址

	public String getTrip_id() {
		return trip_id;
	}
	public void setTrip_id(String trip_id) {
		this.trip_id = trip_id;
	}
	public String getTrip_name() {
		return trip_name;
	}
	public void setTrip_name(String trip_name) {
		this.trip_name = trip_name;
	}
	public String getDownload_url() {
		return download_url;
	}
	public void setDownload_url(String download_url) {
		this.download_url = download_url;
	}
}
