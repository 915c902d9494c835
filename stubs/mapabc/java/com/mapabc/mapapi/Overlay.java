// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Something drawn on a MapView. The MapView draws its overlays in list order and hands them its
 * touches and taps; the base class draws nothing and handles nothing.
 */
public class Overlay {

	public Overlay() {
	}

	/** @return true to ask for another draw */
	public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
		return false;
	}

	/** @return true when the tap was handled */
	public boolean onTap(GeoPoint p, MapView mapView) {
		return false;
	}

	/** @return true when the event was handled */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}
}
