/*
 * Sends a process_order request for one order with a status, an op value and an info text, and
 * reads the reply's id and status back into a MyOrderInfo. setParams must supply those four values
 * in that order before getSubUrl runs, and each one is escaped.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.MyOrderInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class ProcessOrderTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        return String.format("<i n='process_order' v='3.0'>" +
                "<id>%s</id>" +
                "<status>%s</status>" +
                "<op>%s</op>" +
                "<info>%s</info></i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])),
                TextUtils.htmlEncode(String.valueOf(params[2])),
                TextUtils.htmlEncode(String.valueOf(params[3])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "process_order_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }


    private class MyParser extends AbsHandler {

        /**
         * Only order_no and status are filled; every other field keeps its default.
         */
        MyOrderInfo info = new MyOrderInfo();
        StringBuffer sb = new StringBuffer();

          @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
           // The reply's id element is stored as order_no, and a repeated id or status overwrites
           // the earlier value.
           if("id".equals(localName)){
               info.order_no = sb.toString().trim();
           }else if ("status".equals(localName)){
               info.status = sb.toString().trim();
           }
            // Clearing here keeps the text of other elements out of these two values.
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return info;
        }

    }
}
