/*
 * Requests the channel list for one poi_id and builds a ChannelInfo for every channel element of
 * the reply, collected in a BaseListInfo. A channel start tag creates the object, its child
 * elements fill it, and its end tag adds it to the list. The isInfo flag marks when the parser is
 * inside an info element.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ChannelInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class NewsTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        return String.format("<i n='channels' v='3.0'><poi_id>%s</poi_id></i>",
                TextUtils.htmlEncode(String.valueOf(params[0])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "channels_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }

    private class MyParser extends AbsHandler {

        ChannelInfo info;
        BaseListInfo<ChannelInfo> channelList = new BaseListInfo<ChannelInfo>();
        private StringBuffer sb = new StringBuffer();

        boolean isInfo = false;


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if ("channel".equals(localName)) {
                info = new ChannelInfo();
            } else if ("info".equals(localName)) {
                // While inside info, id and name elements are ignored, so nested values cannot
                // overwrite the channel's own id and name.
                isInfo = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("id".equals(localName) && !isInfo) {
                info.id = sb.toString().trim();
            } else if ("name".equals(localName) && !isInfo) {
                info.name = sb.toString().trim();
            } else if ("channel_type".equals(localName)) {
                info.channel_type = sb.toString().trim();
            } else if ("info".equals(localName)) {
                isInfo = false;
            } else if ("channel".equals(localName)) {
                // Each object is added once, at its end tag. An element arriving after the channel
                // closes would still write into that already added object until the next channel
                // start.
                channelList.add(info);
            }
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return channelList;
        }

    }
}
