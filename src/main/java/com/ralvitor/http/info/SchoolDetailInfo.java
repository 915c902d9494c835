/*
 * Holds one entry's id, title, text and time, plus the ids and titles of its previous and next
 * entries.
 */
package com.ralvitor.http.info;

public class SchoolDetailInfo {
	public String id;
	public String title;
	public String info;
	public String created_at;
	public String prev_id;
	public String prev_title;
	public String next_id;
	public String next_title;
}
