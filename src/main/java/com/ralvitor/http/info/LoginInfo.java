/*
 * Holds a status, a desc and the user's id, names, gender, age, image and email as strings.
 */
package com.ralvitor.http.info;

public class LoginInfo {
	public String status;
	public String desc;
	public String user_id;
	public String user_name;
	public String real_name;
	public String gender;
	public String age;
	public String image;
	public String email;
}
