/*
 * Fetches one page of child channels under a parent channel and returns them as a BaseListInfo of
 * ChannelItemInfo. Both parameters are HTML-escaped into the request. Each info element starts a
 * new item, its id, name, image_url and desc children fill it, and its closing tag adds it to the
 * list.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ChannelItemInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/*
 * 根据频道条目间的id获取对应的二级栏目的子栏目信息
 * 输入参数：PARAM[0] 起始位置 
 * PARAM[1] 频道条目的父id
 */
public class ChannelItemInfoTask implements IHttpTask<String[]> {
	private String[] params;

	@Override
	public String getSubUrl() {
		// params[0] is the start offset and params[1] is the parent channel id, and each page holds 10
		// items.
		return String
				.format("<i n='channel_infos' v='3.0' start='%s' num='10'><channel_id>%s</channel_id></i>",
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
		return "channel_infos_v_3_0";
	}

	@Override
	public void setParams(String[] params) {
		this.params = params;
	}

	private class MyParser extends AbsHandler {
		/**
		 * Replaced at each info start, so the list holds a separate object per item. It is null
		 * until the first info opens.
		 */
		ChannelItemInfo info;
		BaseListInfo<ChannelItemInfo> channelList = new BaseListInfo<ChannelItemInfo>();
		private StringBuffer sb = new StringBuffer();

		@Override
		public void characters(char[] ch, int start, int length)
				throws SAXException {
			sb.append(ch, start, length);

		}

		@Override
		public void endElement(String uri, String localName, String qName)
				throws SAXException {
			// The field tags must appear inside an info element, since they write into the current
			// item.
			if ("id".equals(localName)) {
				info.id = sb.toString().trim();
			} else if ("name".equals(localName)) {
				info.name = sb.toString().trim();
			} else if ("image_url".equals(localName)) {
				info.imageUrl = sb.toString().trim();
			} else if ("desc".equals(localName)) {
				info.desc = sb.toString().trim();
			} else if ("info".equals(localName)) {
				channelList.add(info);
			}
			// Each end tag clears the buffer, so every field gets only its own element's text.
			sb.setLength(0);

		}

		@Override
		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			if ("info".equals(localName)) {
				info = new ChannelItemInfo();
			}
		}

		@Override
		public Object getParseredData() {
			return channelList;
		}

	}

}
