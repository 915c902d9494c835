/*
 * Logs in with a user name and a password and maps the reply's status, desc and user profile
 * elements into one LoginInfo. setParams must provide the name at index 0 and the password at
 * index 1 before getSubUrl runs, and both are escaped. The parser gathers each element's text in a
 * shared buffer and copies it to the matching field when the element closes.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.LoginInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class LoginTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        return String.format("<i n='bpal_login' v='3.0'><user_name>%s</user_name><password>%s</password> </i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "bpal_login_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }


    /**
     * A LoginInfo field keeps its default when the reply omits its element; a repeated element
     * overwrites the earlier value, since each match assigns again.
     */
    private class MyParser extends AbsHandler {

        LoginInfo info = new LoginInfo();
        private StringBuffer sb = new StringBuffer();

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("status".equals(localName)) {
                info.status = sb.toString().trim();
            } else if ("desc".equals(localName)) {
                info.desc = sb.toString().trim();
            } else if ("user_id".equals(localName)) {
                info.user_id = sb.toString().trim();
            } else if ("user_name".equals(localName)) {
                info.user_name = sb.toString().trim();
            } else if ("real_name".equals(localName)) {
                info.real_name = sb.toString().trim();
            } else if ("gender".equals(localName)) {
                info.gender = sb.toString().trim();
            } else if ("age".equals(localName)) {
                info.age = sb.toString().trim();
            } else if ("image".equals(localName)) {
                info.image = sb.toString().trim();
            } else if ("email".equals(localName)) {
                info.email = sb.toString().trim();
            }
            // Resetting here means an unmatched element, such as a wrapper tag, only discards its
            // text and never leaks it into the next field.
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return info;
        }

    }
}
