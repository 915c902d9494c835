// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.List;

/**
 * Hands everything on to Android's LocationManager. The SDK's own "MapABCNetwork" provider does
 * not exist here, and the key is not needed.
 */
public class LocationManagerProxy {

	private LocationManager manager;

	public LocationManagerProxy(Context context, String key) {
		manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public List<String> getProviders(boolean enabledOnly) {
		return manager.getProviders(enabledOnly);
	}

	public void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
		manager.requestLocationUpdates(provider, minTime, minDistance, listener);
	}

	public void removeUpdates(LocationListener listener) {
		manager.removeUpdates(listener);
	}
}
