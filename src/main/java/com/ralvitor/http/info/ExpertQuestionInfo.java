/*
 * Holds an id and a title as public strings, with no logic.
 */
package com.ralvitor.http.info;

public class ExpertQuestionInfo {
	public String id;
	public String title;
}
