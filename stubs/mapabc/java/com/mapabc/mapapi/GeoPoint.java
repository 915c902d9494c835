// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

/**
 * A point on the map in microdegrees (degrees × 1E6).
 */
public class GeoPoint {

	private int latE6;
	private int lonE6;

	public GeoPoint(int latE6, int lonE6) {
		this.latE6 = latE6;
		this.lonE6 = lonE6;
	}

	public int getLatitudeE6() {
		return latE6;
	}

	public int getLongitudeE6() {
		return lonE6;
	}
}
