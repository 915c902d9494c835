/*
 * Sends a change_email request carrying one address and returns the trimmed desc text of the
 * reply, or an empty string when no desc arrives. setParams has to be called first because
 * getSubUrl reads params[0], and each parse uses a new parser.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class CorrectmailTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // Only params[0] is used, and any extra entries are ignored. The address is escaped, so a
        // quote or an ampersand in it arrives as &quot; or &amp;.
        return String.format("<i n='change_email' v='3.0'><email>%s</email> </i>",
                TextUtils.htmlEncode(String.valueOf(params[0])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "change_email_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }


    /**
     * The buffer is reset after every end tag, so data holds only the text inside desc.
     */
    private class MyParser extends AbsHandler {

        private StringBuffer sb = new StringBuffer();
        String data = "";

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("desc".equals(localName)) {
                data = sb.toString().trim();
            }
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return data;
        }

    }
}
