/*
 * One row of the Bp315 list: its id, title and party name.
 */
package com.ralvitor.http.info;

public class Bp315Info {
	public String id;
	public String title;
	public String bp_party_name;
}
