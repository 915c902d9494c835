package com.ralvitor.util.gps;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.mapabc.mapapi.GeoPoint;
import com.mapabc.mapapi.Route;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers around the map: geocoding, the current location, zoom levels and routes.
 */
public class MapLogic {

	/**
	 * Zoom results are clamped to 3..18.
	 */
	private static final int MIN_ZOOM = 3;
	private static final int MAX_ZOOM = 18;

	public enum TrafficMode {
		MODE_BUS(0), MODE_DRIVING(1);

		private int value;

		private TrafficMode(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		/**
		 * Takes the raw int; only 1 is driving and only 0 is bus.
		 */
		public static boolean isDriving(int value) {
			return value == MODE_DRIVING.value;
		}

		public static boolean isBus(int value) {
			return value == MODE_BUS.value;
		}
	}

	/**
	 * Geocodes a place name; blocks, so it must run off the UI thread.
	 * @return the first match, or null when there is none
	 */
	public static GeoPoint getGeoPoint(String placeName, Context context) {
		if (placeName == null)
			return null;
		try {
			// Asks for at most one match.
			List<Address> list = new Geocoder(context).getFromLocationName(placeName, 1);
			if (list == null || list.isEmpty())
				return null;
			Address a = list.get(0);
			// GeoPoint takes micro-degrees; the cast truncates toward zero.
			return new GeoPoint((int) (a.getLatitude() * 1E6), (int) (a.getLongitude() * 1E6));
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Gives 0,0 before the first fix.
	 */
	public static GeoPoint getMyLocation() {
		return new GeoPoint(GPSConstInfo.getLatitudeE6(), GPSConstInfo.getLongitudeE6());
	}

	/**
	 * The largest zoom at which a span of maxSpanE6 microdegrees fits in 256 pixels (the map
	 * shows 360 degrees in 256 × 2^zoom pixels).
	 */
	public static int getZoom(int maxSpanE6) {
		if (maxSpanE6 <= 0)
			return MAX_ZOOM;
		// E.g. a 1° span (1000000): log2(360) ≈ 8.49, so zoom 8.
		int zoom = (int) Math.floor(Math.log(360E6 / maxSpanE6) / Math.log(2));
		return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
	}

	public static int getZoom(GeoPoint p1, GeoPoint p2) {
		// The larger of the latitude and longitude spans decides.
		return getZoom(Math.max(Math.abs(p1.getLatitudeE6() - p2.getLatitudeE6()),
				Math.abs(p1.getLongitudeE6() - p2.getLongitudeE6())));
	}

	/**
	 * The map's route service gives one straight-line route whatever the mode.
	 * @return the routes from one point to the other, or null when there is none
	 */
	public static List<Route> getRouteList(Context context, GeoPoint from, GeoPoint to, TrafficMode mode) {
		// A missing point gives null, not an empty list.
		if (from == null || to == null)
			return null;
		List<Route> list = new ArrayList<Route>();
		list.add(Route.calculateRoute(from, to));
		return list;
	}
}
