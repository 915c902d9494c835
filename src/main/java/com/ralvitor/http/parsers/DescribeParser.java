/*
 * SAX handler that keeps the trimmed text of the last desc element to close. Its buffer is cleared
 * at every start and end tag, so only the text directly before the closing desc tag counts, and
 * when several desc elements appear the last one wins.
 */
package com.ralvitor.http.parsers;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads the text of {@code <desc>}; the result is "" when there is none.
 */
public class DescribeParser extends AbsHandler<String> {
	private StringBuilder sb = new StringBuilder();
	private String desc = "";

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		if ("desc".equals(localName)) {
			desc = sb.toString().trim();
		}
		sb.setLength(0);
	}

	@Override
	public String getParseredData() {
		return desc;
	}
}
