/*
 * Holds a rank position, image URL, bp_party_name and last_week_counts as strings.
 */
package com.ralvitor.http.info;

public class RankInfo {
	public String pos;
	public String image_url;
	public String bp_party_name;
	public String last_week_counts;
}
