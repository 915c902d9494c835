// Stand-in for the MapABC map SDK (com.mapabc.mapapi), which can't be had; only what the app calls.
package com.mapabc.mapapi;

import android.app.Activity;

/**
 * Base activity for screens holding a MapView.
 */
public class MapActivity extends Activity {

	public static final int MAP_MODE_VECTOR = 2;

	/** The stand-in map has a single look, so the mode changes nothing. */
	public void setMapMode(int mode) {
	}
}
