/*
 * Holds one mileage value, kept as a string rather than a number.
 */
package com.ralvitor.http.info;

public class LastMileageInfo {
	public String mileage;
}
