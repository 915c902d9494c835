/*
 * Plain holder for one parsed reply field, the id string.
 */
package com.ralvitor.http.info;

public class AddOilInfo {
	public String id;
}
