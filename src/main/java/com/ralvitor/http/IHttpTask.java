package com.ralvitor.http;

import com.ralvitor.http.parsers.AbsHandler;

/**
 * One request of the envelope: the {@code <i n='…' v='3.0'>…</i>} fragment, the parser of its
 * reply section and the section's tag.
 */
public interface IHttpTask<T> {

	String getSubUrl();

	AbsHandler<?> getParser();

	String getLabel();

	/**
	 * The parameter type depends on the task: a String id, a String array, or null.
	 */
	void setParams(T params);
}
