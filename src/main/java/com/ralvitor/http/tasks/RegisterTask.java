/*
 * Builds the XML request for a user registration call and parses the reply into a LoginInfo.
 * setParams must run before getSubUrl, which reads the first three entries as user name, password
 * and mail address.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.LoginInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class RegisterTask implements IHttpTask<String[]> {
	private String[] params;

	@Override
	public String getSubUrl() {
		return String
				.format("<i n='bpal_register' v='3.0'><user_name>%s</user_name><password>%s</password><mail_addr>%s</mail_addr> </i>",
						TextUtils.htmlEncode(String.valueOf(params[0])),
						TextUtils.htmlEncode(String.valueOf(params[1])),
						TextUtils.htmlEncode(String.valueOf(params[2])));
	}

	@Override
	public AbsHandler<?> getParser() {
		return new MyParser();
	}

	@Override
	public String getLabel() {
		return "bpal_register_v_3_0";
	}

	@Override
	public void setParams(String[] params) {
		this.params = params;
	}

	private class MyParser extends AbsHandler {
		LoginInfo info = new LoginInfo();

		private StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("user_id".equals(localName)) {
				info.user_id = sb.toString().trim();
			} else if ("user_name".equals(localName)) {
				info.user_name = sb.toString().trim();
			} else if ("desc".equals(localName)) {
				info.desc = sb.toString().trim();
			} else if ("email".equals(localName)) {
				info.email = sb.toString().trim();
			}
			// Cleared after every end tag so each field gets only its own element's text.
			sb.setLength(0);
		}

		@Override
		public Object getParseredData() {
			return info;
		}
	}
}
