/*
 * Sends an order to be signed and extracts the returned digest into a UnionRsaSignInfo. The
 * request embeds a JSON orders array inside the XML, and the handler keeps only the digest
 * element's text.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.UnionRsaSignInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class UnionRsaSignTask implements IHttpTask<String[]> {
	/**
	 * The empty default means setParams must supply four entries before getSubUrl: poi id, tab id,
	 * price, and a fragment appended after the order element.
	 */
	private String[] args = new String[0];

	@Override
	public String getSubUrl() {
		return "<i n='union_rsa_sign' v='3.0'><poi_id>"
				+ args[0]
				+ "</poi_id><orders>[{\"id\":\"\",\"goodses\":[{\"tab_name\":\"bp_orders\",\"tab_id\":"
				+ args[1] + ",\"quantity\":\"1\",\"price\":\"" + args[2]
				+ "\",\"logistics_price\":\"0\"}]}]</orders><order></order>"
				+ args[3] + "</i>";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new UnionRsaSignHandler();
	}

	@Override
	public String getLabel() {
		return "union_rsa_sign_v_3_0";
	}

	@Override
	public void setParams(String[] strings) {
		this.args = strings;
	}

	private class UnionRsaSignHandler extends AbsHandler<UnionRsaSignInfo> {
		private UnionRsaSignInfo info = new UnionRsaSignInfo();
		private StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			if ("digest".equals(localName)) {
				info.digest = sb.toString().trim();
			}
			sb.setLength(0);
		}

		@Override
		public UnionRsaSignInfo getParseredData() {
			return info;
		}
	}
}
