package com.ralvitor.util.gps;

/**
 * Offset of a GPS fix from the map's coordinates: map value = GPS value - delta.
 */
public class GPSData {

	private double deltalat;
	private double deltalong;

	/**
	 * Both deltas are in degrees; 0,0 means no shift.
	 */
	public GPSData(double deltalat, double deltalong) {
		this.deltalat = deltalat;
		this.deltalong = deltalong;
	}

	public double getDeltalat() {
		return deltalat;
	}

	public double getDeltalong() {
		return deltalong;
	}
}
