/*
 * Holds a group id and its name as public strings.
 */
package com.ralvitor.http.info;

public class SchoolGroupInfo {
	public String id;
	public String name;
}
