/*
 * Builds a BaseListInfo of places from a SAX stream: each poi start tag opens a fresh PoiInfo, the
 * child tags fill its fields, and the poi end tag appends it and clears the slot. The buffer is
 * reset at every tag, so each element yields only its own trimmed text.
 */
package com.ralvitor.http.parsers;

import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.PoiInfo;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * Reads {@code <provider_page>} into the extra data "provider_page" and each {@code <poi>} into a
 * PoiInfo.
 */
public class SearchPoiParser extends AbsHandler<BaseListInfo<PoiInfo>> {
	private BaseListInfo<PoiInfo> list = new BaseListInfo<PoiInfo>();
	private PoiInfo poi;
	private StringBuilder sb = new StringBuilder();

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if ("poi".equals(localName)) {
			poi = new PoiInfo();
		}
		sb.setLength(0);
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		sb.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		String text = sb.toString().trim();
		if ("provider_page".equals(localName)) {
			// provider_page is taken wherever it appears, inside a poi or outside one, because
			// this branch is checked first.
			list.setExtraData("provider_page", text);
		} else if ("poi".equals(localName)) {
			list.add(poi);
			poi = null;
		} else if (poi != null) {
			if ("name".equals(localName)) {
				poi.name = text;
			} else if ("addr".equals(localName)) {
				poi.addr = text;
			} else if ("distance".equals(localName)) {
				poi.distance = text;
			} else if ("poi_lat".equals(localName)) {
				poi.poi_lat = text;
			} else if ("poi_lon".equals(localName)) {
				poi.poi_lon = text;
			}
		}
		sb.setLength(0);
	}

	@Override
	public BaseListInfo<PoiInfo> getParseredData() {
		return list;
	}
}
