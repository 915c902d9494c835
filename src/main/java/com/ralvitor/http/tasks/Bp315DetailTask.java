/*
 * Fetches one bp315 entry by id and maps the response into a Bp315DetailInfo. The result holds the
 * entry's own fields, a reply, and the next and previous entries. startElement creates the result
 * on bp315 and raises a flag when reply, next or prev opens. endElement uses those flags to decide
 * which field a shared tag name such as id, title or info fills, and the closing tag lowers the
 * flag.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.Bp315DetailInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Bp315DetailTask implements IHttpTask<String> {
	private String id;

	@Override
	public String getSubUrl() {
		return String.format("<i n='bp315_detail' v='3.0'><id>%s</id> </i>",
				escape(id));
	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "bp315_detail_v_3_0";
	}

	@Override
	public void setParams(String params) {
		this.id = params;
	}

	private class MyParser extends AbsHandler {
		private Bp315DetailInfo info;
		private StringBuilder sb = new StringBuilder();
		/**
		 * The flags exist because id, title and info appear both at top level and inside reply,
		 * next or prev, with different target fields.
		 */
		boolean isReply = false, isNext = false, isPrev = false;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The branches are checked in order and the first match wins, so an id or title
			// outside next and prev fills the entry's own field.
			if ("id".equals(localName) && !isNext && !isPrev) {
				info.id = sb.toString().trim();
			} else if ("valid_remark_counts".equals(localName)) {
				info.valid_remark_counts = sb.toString().trim();
			} else if ("title".equals(localName) && !isNext && !isPrev) {
				info.title = sb.toString().trim();
			} else if ("info".equals(localName) && !isReply) {
				info.info = sb.toString().trim();
			} else if ("bp_party_name".equals(localName)) {
				info.bp_party_name = sb.toString().trim();
			} else if ("user_name".equals(localName)) {
				info.user_name = sb.toString().trim();
			} else if ("created_at".equals(localName)) {
				info.created_at = sb.toString().trim();
			} else if ("info".equals(localName) && isReply) {
				info.reply_info = sb.toString().trim();
			} else if ("updated_at".equals(localName)) {
				info.reply_updated_at = sb.toString().trim();
			} else if ("reply".equals(localName)) {
				isReply = false;
			} else if ("id".equals(localName) && isNext) {
				info.next_id = sb.toString().trim();
			} else if ("title".equals(localName) && isNext) {
				info.next_title = sb.toString().trim();
			} else if ("next".equals(localName)) {
				isNext = false;
			} else if ("id".equals(localName) && isPrev) {
				info.prev_id = sb.toString().trim();
			} else if ("title".equals(localName) && isPrev) {
				info.prev_title = sb.toString().trim();
			} else if ("prev".equals(localName)) {
				isPrev = false;
			}
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("bp315".equals(localName)) {
				// The result exists only after a bp315 element opens. A response without one
				// leaves getParseredData returning null.
				info = new Bp315DetailInfo();
			} else if ("reply".equals(localName)) {
				isReply = true;
			} else if ("next".equals(localName)) {
				isNext = true;
			} else if ("prev".equals(localName)) {
				isPrev = true;
			}
		}

		@Override
		public Object getParseredData() {
			return info;
		}
	}
}
