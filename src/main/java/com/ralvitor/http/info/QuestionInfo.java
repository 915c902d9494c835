/*
 * Holds a question's id, user_name, title, text, tags and time, plus its answer text and time.
 */
package com.ralvitor.http.info;

public class QuestionInfo {
	public String id;
	public String user_name;
	public String title;
	public String info;
	public String tags;
	public String create_at;
	public String answer_info;
	public String answer_create_at;
}
