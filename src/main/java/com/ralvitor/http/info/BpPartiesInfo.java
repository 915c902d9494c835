/*
 * Plain holder of a string id and name, with no logic.
 */
package com.ralvitor.http.info;

public class BpPartiesInfo {
	public String id;
	public String name;
}
