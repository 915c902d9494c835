/*
 * Requests the first ten knowledge items of a group and parses the reply into a
 * SchoolGroupAndKnowInfo with a list of groups and a list of knows. Start tags create the
 * container and the current group or know object. End tags fill that object's fields, and its
 * closing tag appends it to its list. The isGroupid flag tells whether an id belongs to a group or
 * a know.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SchoolGroupAndKnowInfo;
import com.ralvitor.http.info.SchoolGroupInfo;
import com.ralvitor.http.info.SchoolKnowInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class SchoolTagTask implements IHttpTask<String> {
	private String groupId;

	@Override
	public String getSubUrl() {
		// start='0' num='10' fixes paging to the first ten results.
		return String
				.format("<i n='bp_knows' v='3.0' start='0' num='10'><group_id>%s</group_id></i>",
						groupId);
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "bp_knows_v_3_0";
	}

	@Override
	public void setParams(String params) {
		this.groupId = params;
	}

	private class MyParser extends AbsHandler {
		SchoolGroupAndKnowInfo gakInfo;
		SchoolGroupInfo groupInfo;
		SchoolKnowInfo knowInfo;
		private StringBuilder sb = new StringBuilder();
		boolean isGroupid = false;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// A group start tag sets isGroupid to true and a know start tag sets it to false, so
			// an id read after know opens goes to knowInfo. The name and title branches check no
			// flag and write to the current group and know respectively.
			if ("id".equals(localName) && isGroupid) {
				groupInfo.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				groupInfo.name = sb.toString().trim();
			} else if ("group".equals(localName)) {
				gakInfo.groupInfos.add(groupInfo);
			}else if ("id".equals(localName) && !isGroupid) {
				knowInfo.id = sb.toString().trim();
			}else if ("title".equals(localName)) {
				knowInfo.title = sb.toString().trim();
			}else if ("know".equals(localName)) {
				gakInfo.knowInfos.add(knowInfo);
			}
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("groups".equals(localName)) {
				gakInfo = new SchoolGroupAndKnowInfo();
			} else if ("group".equals(localName)) {
				groupInfo = new SchoolGroupInfo();
				isGroupid = true;
			}else if ("know".equals(localName)) {
				isGroupid = false;
				knowInfo = new SchoolKnowInfo();
			}
		}

		@Override
		public Object getParseredData() {
			return gakInfo;
		}
	}
}
