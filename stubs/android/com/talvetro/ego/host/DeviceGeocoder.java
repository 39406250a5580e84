// Stands in for the device's geocoding service behind android.location.Geocoder. Robolectric's own shadow answers
// only on the one Geocoder object a test set up, never on those the app creates; this one gives every Geocoder the
// address a test says the device is at (none: an empty list, as a device without a match). Used with
// @Config(shadows = DeviceGeocoder.class); cleared after each test.
package com.talvetro.ego.host;

import android.location.Address;
import android.location.Geocoder;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(Geocoder.class)
public class DeviceGeocoder {
	private static Address here;

	/** 设备所在地的地址（null：查不到） */
	public static void setAddress(Address address) {
		here = address;
	}

	@Implementation
	protected static boolean isPresent() {
		return true;
	}

	@Implementation
	protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
		List<Address> list = new ArrayList<Address>();
		if (here != null && maxResults > 0)
			list.add(here);
		return list;
	}

	@Resetter
	public static void reset() {
		here = null;
	}
}
