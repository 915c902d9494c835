/*
 * Searches bp315 entries by keywords and a search flag, and parses the response into one
 * Bp315MainInfo. The result holds a list of top entries and a list of bp315 entries. startElement
 * creates the result at tops and switches section flags at tops and bp315s. It also starts a fresh
 * item at each top or bp315. endElement fills the current item according to the active section and
 * adds it at its closing tag.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.Bp315Info;
import com.ralvitor.http.info.Bp315MainInfo;
import com.ralvitor.http.info.BpTopInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 参数：key_words、search_flg
 */
public class Bp315MainTask implements IHttpTask<String[]> {
	private String[] params;

	@Override
	public String getSubUrl() {
		// The request always asks for the first 10 results, and params needs two entries.
		return String
				.format("<i n='bp315s' v='3.0' start='0' num='10'><key_words>%s</key_words><search_flg>%s</search_flg> </i>",
						escape(params[0]), escape(params[1]));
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
		return "bp315s_v_3_0";
	}
	@Override
	public void setParams(String[] params) {
		this.params = params;
	}
	private class MyParser extends AbsHandler {
		private Bp315MainInfo bmiInfo;
		private Bp315Info bp315Info;
		private BpTopInfo bpTopInfo;
		private StringBuilder sb = new StringBuilder();
		/**
		 * These flags decide whether id, title and bp_party_name go to the current top or the
		 * current bp315 item. Outside both sections those tags are ignored.
		 */
		private boolean isTop = false, isBp315s = false;

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("id".equals(localName) && isTop) {
				bpTopInfo.id = sb.toString().trim();
			} else if ("title".equals(localName) && isTop) {
				bpTopInfo.title = sb.toString().trim();
			} else if ("bp_party_name".equals(localName) && isTop) {
				bpTopInfo.bp_party_name = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				bpTopInfo.image_url = sb.toString().trim();
			} else if ("top".equals(localName)) {
				bmiInfo.bpTopInfos.add(bpTopInfo);
			} else if ("id".equals(localName) && isBp315s) {
				bp315Info.id = sb.toString().trim();
			} else if ("title".equals(localName) && isBp315s) {
				bp315Info.title = sb.toString().trim();
			} else if ("bp_party_name".equals(localName) && isBp315s) {
				bp315Info.bp_party_name = sb.toString().trim();
			} else if ("bp315".equals(localName)) {
				bmiInfo.bp315Infos.add(bp315Info);
			}
			sb.setLength(0);
		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("tops".equals(localName)) {
				// The result object is created only at tops. The tops section must therefore
				// precede bp315s, or the list additions have no object to add to.
				bmiInfo = new Bp315MainInfo();
				isTop = true;
				isBp315s = false;
			} else if ("top".equals(localName)) {
				bpTopInfo = new BpTopInfo();
			} else if ("bp315s".equals(localName)) {
				isTop = false;
				isBp315s = true;
			} else if ("bp315".equals(localName)) {
				bp315Info = new Bp315Info();
			}
		}

		@Override
		public Object getParseredData() {
			return bmiInfo;
		}
	}
}
