/*
 * Requests the first 10 remarks of one bp315 entry, whose id comes from setParams and is
 * HTML-escaped into the request. Each remark element becomes a RemarkInfo filled from its id,
 * user_name, info and created_at children. Items are collected into the BaseListInfo that
 * getParseredData returns.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.RemarkInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Bp315RemarkListTask implements IHttpTask<String> {
	private String bp315Id;

	@Override
	public String getSubUrl() {
		return String
				.format("<i n='bp315_remarks' v='3.0' start='0' num='10'><bp315_id>%s</bp315_id></i>",
						escape(bp315Id));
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
		return "bp315_remarks_v_3_0";
	}

	@Override
	public void setParams(String params) {
		bp315Id = params;
	}

	private class MyParser extends AbsHandler {
		/**
		 * info is replaced at each remark start, so every list entry is a separate object.
		 */
		RemarkInfo info;
		BaseListInfo<RemarkInfo> list = new BaseListInfo<RemarkInfo>();
		private StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// These field tags must appear inside a remark, because info stays null until the
			// first remark opens.
			if ("id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("user_name".equals(localName)) {
				info.user_name = sb.toString().trim();
			} else if ("info".equals(localName)) {
				info.info = sb.toString().trim();
			} else if ("created_at".equals(localName)) {
				info.created_at = sb.toString().trim();
			} else if ("remark".equals(localName)) {
				list.add(info);
			}
			// Resetting the buffer at each end tag keeps one field's text from leaking into the
			// next.
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("remark".equals(localName)) {
				info = new RemarkInfo();
			}
		}

		@Override
		public Object getParseredData() {
			return list;
		}
	}

}
