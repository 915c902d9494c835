/*
 * Holds one city's id and name; both default to empty strings.
 */
package com.ralvitor.logic;

public class CityListInfo {
	public String	id		= "";
	public String	name	= "";
}
