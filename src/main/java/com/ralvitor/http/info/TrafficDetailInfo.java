/*
 * Serializable route description: start, end, a describe text and the steps as a string array.
 */
package com.ralvitor.http.info;

import java.io.Serializable;

public class TrafficDetailInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String start;
	public String end;
	public String describe;
	public String[] steps;
}
