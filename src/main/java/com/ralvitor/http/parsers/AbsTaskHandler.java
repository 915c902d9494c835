package com.ralvitor.http.parsers;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Collects the text of the element being read; subclasses take it with getBuffer() in
 * endElement before calling super, which clears it.
 */
public class AbsTaskHandler extends DefaultHandler {
	private StringBuilder sb = new StringBuilder();

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// SAX may split one text node over several calls, so the pieces are appended.
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Cleared after every element, so the next element's text starts empty.
		sb.setLength(0);
	}

	protected String getBuffer() {
		// Trimmed, so text of only whitespace gives "".
		return sb.toString().trim();
	}
}
