/*
 * Holds an id, a name and a tags string as public fields.
 */
package com.ralvitor.http.info;

public class ExpertGroupInfo {
	public String id;
	public String name;
	public String tags;
}
