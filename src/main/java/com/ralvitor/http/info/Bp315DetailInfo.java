/*
 * Plain holder for one Bp315 detail reply: the entry, its reply text and time, and the id and
 * title of the entries on either side.
 */
package com.ralvitor.http.info;

public class Bp315DetailInfo {
	public String id;
	public String valid_remark_counts;
	public String title;
	public String info;
	public String bp_party_name;
	public String user_name;
	public String created_at;
	public String reply_info;
	public String reply_updated_at;
	/** "" when there is no next or previous entry. */
	public String next_id = "";
	public String next_title;
	public String prev_id = "";
	public String prev_title;
}
