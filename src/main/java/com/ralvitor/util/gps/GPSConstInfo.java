package com.ralvitor.util.gps;

/**
 * The current location in the map's (shifted) coordinates; 0,0 until the first fix. Written by
 * the location service's worker thread, read on the UI thread.
 */
public class GPSConstInfo {

	/**
	 * volatile, so the UI thread sees the worker thread's latest writes.
	 */
	private static volatile double latitude;
	private static volatile double longitude;

	public static double getLatitude() {
		return latitude;
	}

	public static int getLatitudeE6() {
		// Truncates toward zero, e.g. 31.25 gives 31250000.
		return (int) (latitude * 1E6);
	}

	public static int getLongitudeE6() {
		return (int) (longitude * 1E6);
	}

	public static void setLoction(double lat, double lng) {
		latitude = lat;
		longitude = lng;
	}
}
