// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

import android.graphics.Point;

/**
 * Maps coordinates to view pixels linearly around the map centre: at zoom z, 360 degrees span
 * 256 × 2^z pixels on both axes, and the centre sits in the middle of the view.
 */
public class Projection {

	private MapView mapView;

	Projection(MapView mapView) {
		this.mapView = mapView;
	}

	/** Pixels per microdegree at the map's zoom. */
	private double scale() {
		return 256.0 * Math.pow(2, mapView.getZoom()) / 360E6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		if (out == null)
			out = new Point();
		GeoPoint c = mapView.getMapCenter();
		double s = scale();
		out.x = (int) Math.round(mapView.getWidth() / 2.0 + (in.getLongitudeE6() - c.getLongitudeE6()) * s);
		out.y = (int) Math.round(mapView.getHeight() / 2.0 - (in.getLatitudeE6() - c.getLatitudeE6()) * s);
		return out;
	}

	public GeoPoint fromPixels(int x, int y) {
		GeoPoint c = mapView.getMapCenter();
		double s = scale();
		int lon = (int) Math.round(c.getLongitudeE6() + (x - mapView.getWidth() / 2.0) / s);
		int lat = (int) Math.round(c.getLatitudeE6() - (y - mapView.getHeight() / 2.0) / s);
		return new GeoPoint(lat, lon);
	}
}
