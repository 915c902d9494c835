// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

/**
 * Moves and zooms its MapView. animateTo jumps straight to the point.
 */
public class MapController {

	private MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.setMapCenter(point);
	}

	public void setZoom(int zoom) {
		mapView.setZoom(zoom);
	}
}
