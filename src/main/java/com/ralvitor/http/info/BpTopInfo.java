/*
 * Holds an id, a title, bp_party_name and an image URL as strings.
 */
package com.ralvitor.http.info;

public class BpTopInfo {
	public String id;
	public String title;
	public String bp_party_name;
	public String image_url;
}
