/*
 * Requests the agreement text for one id and returns it in an AgreementInfo. The id is
 * HTML-escaped into the request XML. The parser keeps only the trimmed text of the agreement
 * element.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.AgreementInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

/**
 * param:id
 * 
 */
public class AgreementTask implements IHttpTask<String> {
	private String id = "";

	@Override
	public String getSubUrl() {
		// If setParams was given null, escape returns null and String.format writes the text null
		// as the id.
		return String.format("<i n='agreement' v='3.0'><id>%s</id></i>", escape(id));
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
		return "agreement_v_3_0";
	}

	@Override
	public void setParams(String params) {
		id = params;
	}

	private class MyParser extends AbsHandler<AgreementInfo> {

		AgreementInfo info = new AgreementInfo();
		StringBuilder sb = new StringBuilder();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// Text of every other element is discarded, because the buffer is reset at each end
			// tag.
			if ("agreement".equals(localName)) {
				info.agreement = sb.toString().trim();
			}
			sb.setLength(0);
		}

		@Override
		public AgreementInfo getParseredData() {
			return info;
		}
	}
}
