/*
 * Holds a remark's id, user_name, text and creation time as strings.
 */
package com.ralvitor.http.info;

public class RemarkInfo {
	public String id;
	public String user_name;
	public String info;
	public String created_at;
}
