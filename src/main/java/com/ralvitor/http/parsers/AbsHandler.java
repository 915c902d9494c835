package com.ralvitor.http.parsers;

import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler of one reply section; the parsed result is read after the parse.
 */
public abstract class AbsHandler<T> extends DefaultHandler {

	/**
	 * Read only after the parse ends; before that the result may be partial.
	 */
	public abstract T getParseredData();
}
