/*
 * Holds an id and a title as public strings.
 */
package com.ralvitor.http.info;

public class SchoolKnowInfo {
	public String id;
	public String title;
}
