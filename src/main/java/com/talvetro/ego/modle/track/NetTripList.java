/*
 * Wraps a list of NetTrip objects that begins as an empty ArrayList; the setter swaps the
 * reference, so passing null makes the getter return null.
 */
package com.talvetro.ego.modle.track;

import java.util.ArrayList;
import java.util.List;

public class NetTripList {
    private List<NetTrip>  triplist = new ArrayList<NetTrip>();

	public List<NetTrip> getTriplist() {
		return triplist;
	}

	public void setTriplist(List<NetTrip> triplist) {
		this.triplist = triplist;
	}
	
    
}
