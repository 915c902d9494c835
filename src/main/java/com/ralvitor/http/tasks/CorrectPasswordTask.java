/*
 * Builds a change_password request from an old and a new password and returns the reply's desc
 * text as the result. setParams must run before getSubUrl, because the request reads params[0] and
 * params[1]. Each getParser call returns a fresh parser whose data starts empty.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class CorrectPasswordTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // Each value is HTML-escaped so it cannot break the element structure; for example a<b is
        // sent as a&lt;b. A null entry is sent as the text null.
        return String.format("<i n='change_password' v='3.0'>" +
                "<old_password>%s</old_password>" +
                "<password>%s</password> " +
                "</i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "change_password_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }


    /**
     * The text buffer is cleared after every end tag, so data holds the text of desc, trimmed.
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
