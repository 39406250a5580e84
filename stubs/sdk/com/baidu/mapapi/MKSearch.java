// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKSearch: reverse geocoding, answered here by Android's
// Geocoder; a found city goes to onGetAddrResult on the main thread, nothing found gives no answer.
package com.baidu.mapapi;

import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import java.util.List;

public class MKSearch {
	private BMapManager manager;
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.manager = manager;
		this.listener = listener;
		return true;
	}

	public int reverseGeocode(GeoPoint point) {
		List<Address> list = null;
		try {
			list = new Geocoder(manager.context).getFromLocation(point.getLatitudeE6() / 1E6, point.getLongitudeE6() / 1E6, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list == null || list.isEmpty() || list.get(0).getLocality() == null) {
			return -1;
		}
		final MKAddrInfo info = new MKAddrInfo();
		info.addressComponents.city = list.get(0).getLocality();
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onGetAddrResult(info, 0);
			}
		});
		return 0;
	}
}
