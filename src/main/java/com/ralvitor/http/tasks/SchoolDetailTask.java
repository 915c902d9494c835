/*
 * Requests one knowledge entry by id and parses the reply into a SchoolDetailInfo holding the
 * entry plus the ids and titles of its previous and next neighbours. The SAX handler keeps three
 * flags, set by the know, prev and next start tags, that decide which fields an id or title end
 * tag fills. setParams must supply the id before getSubUrl builds the request.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SchoolDetailInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SchoolDetailTask implements IHttpTask<String> {
	private String id;

	@Override
	public String getSubUrl() {
		return String.format("<i n='bp_know_detail' v='3.0'><id>%s</id></i>",
				id);
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "bp_know_detail_v_3_0";
	}

	@Override
	public void setParams(String params) {
		this.id = params;
	}

	private class MyParser extends AbsHandler {
		private SchoolDetailInfo info;
		private StringBuilder sb = new StringBuilder();
		boolean isPresent;
		boolean isPrev;
		boolean isNext;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Branch order matters: an id inside prev fails the first test because isPresent is
			// false, then reaches the prev_id branch. The info and created_at branches check no
			// flag, so they fill those fields wherever the tags appear.
			if ("id".equals(localName) && isPresent) {
				info.id = sb.toString().trim();
			} else if ("title".equals(localName) && isPresent) {
				info.title = sb.toString().trim();
			} else if ("info".equals(localName)) {
				info.info = sb.toString().trim();
			} else if ("created_at".equals(localName)) {
				info.created_at = sb.toString().trim();
			} else if ("id".equals(localName) && isPrev) {
				info.prev_id = sb.toString().trim();
			} else if ("title".equals(localName) && isPrev) {
				info.prev_title = sb.toString().trim();
			} else if ("id".equals(localName) && isNext) {
				info.next_id = sb.toString().trim();
			} else if ("title".equals(localName) && isNext) {
				info.next_title = sb.toString().trim();
			}

			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("know".equals(localName)) {
				// Each know start tag creates a new object and resets the flags to the
				// current-entry state, so only the last know element's data is returned.
				info = new SchoolDetailInfo();
				isPresent = true;
				isPrev = false;
				isNext = false;
			} else if ("prev".equals(localName)) {
				isPresent = false;
				isPrev = true;
				isNext = false;
			} else if ("next".equals(localName)) {
				isPresent = false;
				isPrev = false;
				isNext = true;
			}
		}

		@Override
		public Object getParseredData() {
			return info;
		}
	}

}
