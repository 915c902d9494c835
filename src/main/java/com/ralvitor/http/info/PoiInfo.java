/*
 * Holds one place's name, address, distance and coordinates, filled by SearchPoiParser.
 */
package com.ralvitor.http.info;

public class PoiInfo {
	public String name;
	public String addr;
	public String distance;
	public String poi_lat;
	public String poi_lon;
}
