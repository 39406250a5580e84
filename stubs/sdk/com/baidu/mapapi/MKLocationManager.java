// Stand-in for Baidu Maps API v1 com.baidu.mapapi.MKLocationManager: hands on the GPS and network fixes of
// Android's LocationManager to the registered listeners, on the main thread.
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps each caller's listener to one Android listener under the map's own lock. Registering the
 * same listener again first drops its old registration. A device with neither a GPS nor a network
 * provider still returns true but never sends a fix.
 */
public class MKLocationManager {
	private final LocationManager lm;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public boolean requestLocationUpdates(final LocationListener listener) {
		removeUpdates(listener);
		android.location.LocationListener l = new android.location.LocationListener() {
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			public void onProviderEnabled(String provider) {
			}

			public void onProviderDisabled(String provider) {
			}
		};
		synchronized (listeners) {
			listeners.put(listener, l);
		}
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			if (lm.getAllProviders().contains(provider)) {
				lm.requestLocationUpdates(provider, 0, 0, l, Looper.getMainLooper());
			}
		}
		return true;
	}

	public boolean removeUpdates(LocationListener listener) {
		android.location.LocationListener l;
		synchronized (listeners) {
			l = listeners.remove(listener);
		}
		if (l != null) {
			lm.removeUpdates(l);
		}
		return l != null;
	}

	void removeAll() {
		synchronized (listeners) {
			for (android.location.LocationListener l : listeners.values()) {
				lm.removeUpdates(l);
			}
			listeners.clear();
		}
	}
}
