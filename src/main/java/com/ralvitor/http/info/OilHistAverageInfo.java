/*
 * Holds average, litres and mileage strings for the whole history and for spans named last_3,
 * last_6 and last_12.
 */
package com.ralvitor.http.info;

public class OilHistAverageInfo {
	public String hist_averarg;
	public String hist_liters;
	public String hist_mileage;
	public String last_3_averarg;
	public String last_3_liters;
	public String last_3_mileage;
	public String last_6_averarg;
	public String last_6_liters;
	public String last_6_mileage;
	public String last_12_averarg;
	public String last_12_liters;
	public String last_12_mileage;
}
