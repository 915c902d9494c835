// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

/**
 * A route between two points. The stand-in has no route service: a route is the straight line
 * from start to end, in one step, and its length is the great-circle distance between them.
 */
public class Route {

	private GeoPoint start;
	private GeoPoint end;
	private double lengthM;

	private Route(GeoPoint start, GeoPoint end) {
		this.start = start;
		this.end = end;
		double lat1 = Math.toRadians(start.getLatitudeE6() / 1E6);
		double lat2 = Math.toRadians(end.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLon = Math.toRadians((end.getLongitudeE6() - start.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		lengthM = 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(h)));
	}

	public static Route calculateRoute(GeoPoint start, GeoPoint end) {
		return new Route(start, end);
	}

	GeoPoint getStartPos() {
		return start;
	}

	GeoPoint getEndPos() {
		return end;
	}

	public String getOverview() {
		return "全程约" + String.format("%.1f", lengthM / 1000) + "公里";
	}

	public int getStepCount() {
		return 1;
	}

	public String getStepedDescription(int index) {
		return "从起点直行约" + String.format("%.1f", lengthM / 1000) + "公里到达终点";
	}
}
