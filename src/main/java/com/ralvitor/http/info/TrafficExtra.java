/*
 * Serializable place to route to: a name, an address and the target latitude and longitude as
 * ints.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class TrafficExtra implements Serializable {
	private static final long serialVersionUID = 1L;

	public String name;
	public String addr;
	/** Micro-degrees. */
	public int targetLat;
	public int targetLon;
}
