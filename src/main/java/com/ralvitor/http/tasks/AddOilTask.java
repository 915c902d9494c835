/*
 * Builds the add_oil request from six values and reads back the id of the created record.
 * setParams must run before getSubUrl with at least six entries, or indexing throws. Each value is
 * HTML-escaped before it is placed between its tags. MyParser keeps only the trimmed text of the
 * id element.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.AddOilInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

//添加加油记录
public class AddOilTask implements IHttpTask<String[]> {/* 参数：升数、单价、金额、里程、是否满油和加油时间 */
	private String[] params;

	@Override
	public String getSubUrl() {
		// A null entry makes escape return null, which String.format writes as the text null
		// inside its tag.
		return String.format("<i n='add_oil' v='3.0'>" + "<liters>%s</liters>" + "<price>%s</price>" + "<amount>%s</amount>" + "<mileage>%s</mileage>" + "<is_full>%s</is_full>" + "<added_at>%s</added_at></i>",escape(params[0]), escape(params[1]), escape(params[2]), escape(params[3]), escape(params[4]), escape(params[5]));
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
		return "add_oil_v_3_0";
	}
	@Override
	public void setParams(String[] params) {
		this.params = params;
	}
	private class MyParser extends AbsHandler {

		AddOilInfo info = new AddOilInfo();
		StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("id".equals(localName)) {
				info.id = sb.toString().trim();
			}
			// The buffer is reset at every end tag, so id holds only the text that followed the
			// previous end tag.
			sb.setLength(0);
		}

		@Override
		public Object getParseredData() {
			return info;
		}

	}

}
