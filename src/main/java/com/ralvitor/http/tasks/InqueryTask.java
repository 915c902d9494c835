/*
 * Sends an inquery request built from four caller values and extracts the reply's bp_order_id into
 * an InqueryInfo. The insurance product id is fixed at 1 inside the request. Before getSubUrl
 * runs, setParams must supply the party id, the email, the insured value and the order JSON body,
 * in that order.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.InqueryInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class InqueryTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // params[3] is wrapped in braces, so it must be the inside of a JSON object; for example
        // "a":1 becomes {&quot;a&quot;:1} after escaping, which an XML reader turns back into
        // {"a":1}.
        return String.format("<i n='inquery' v='3.0'>" +
                "<bp_insure_prod_id>1</bp_insure_prod_id>" +
                "<bp_party_id>%s</bp_party_id>" +
                "<email>%s</email>" +
                "<insured>%s</insured>" +
                "<order_json>{%s}</order_json>" +
                "</i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])),
                TextUtils.htmlEncode(String.valueOf(params[2])),
                TextUtils.htmlEncode(String.valueOf(params[3])));
    }

    @Override
    public AbsHandler getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "inquery_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }


    /**
     * Only bp_order_id is read. The buffer is cleared after every closing tag, so the stored value
     * is the text inside bp_order_id, trimmed.
     */
    private class MyParser extends AbsHandler {

        InqueryInfo info = new InqueryInfo();
        StringBuffer sb = new StringBuffer();


        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            // Passes the characters to the base handler as well as buffering them here.
            super.characters(ch, start, length);
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("bp_order_id".equals(localName)) {
                info.bp_order_id = sb.toString().trim();
            }
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return info;
        }

    }
}
