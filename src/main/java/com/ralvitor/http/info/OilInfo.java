/*
 * One record of id, litres, price, amount, mileage, is_full, added_at and average, all strings.
 */
package com.ralvitor.http.info;

public class OilInfo {
	public String id;
	public String liters;
	public String price;
	public String amount;
	public String mileage;
	public String is_full;
	public String added_at;
	public String average;
}
