/*
 * Requests the first 10 bp315 rank entries with no parameters; setParams ignores its argument.
 * Each remark element becomes a RankInfo, filled from its child elements and collected into a
 * BaseListInfo that getParseredData returns.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.RankInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class Bp315RankTask implements IHttpTask {

	@Override
	public String getSubUrl() {
		return "<i n='rank315' v='3.0' start='0' num='10'> </i>";
	}

	@Override
	public AbsHandler getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "rank315_v_3_0";
	}

	@Override
	public void setParams(Object params) {
	}

	private class MyParser extends AbsHandler {
		RankInfo info;
		BaseListInfo<RankInfo> list = new BaseListInfo<RankInfo>();
		private StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The field tags must sit inside a remark, since info is created only when a remark
			// opens. Before the first remark it is null.
			if ("pos".equals(localName)) {
				info.pos = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.image_url = sb.toString().trim();
			} else if ("bp_party_name".equals(localName)) {
				info.bp_party_name = sb.toString().trim();
			} else if ("last_week_counts".equals(localName)) {
				info.last_week_counts = sb.toString().trim();
			} else if ("remark".equals(localName)) {
				// The finished item is added when its remark closes. An empty response yields an
				// empty list, not null.
				list.add(info);
			}
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("remark".equals(localName)) {
				info = new RankInfo();
			}
		}

		@Override
		public Object getParseredData() {
			return list;
		}
	}

}
