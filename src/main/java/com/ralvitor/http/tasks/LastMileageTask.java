/*
 * Asks for the last mileage with a fixed request and returns a LastMileageInfo holding the trimmed
 * text of the mileage element. The request needs no input, and the raw IHttpTask type lets
 * setParams accept any parameter object.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.LastMileageInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.SAXException;

public class LastMileageTask implements IHttpTask {

    @Override
    public String getSubUrl() {
        return "<i n='last_mileage' v='3.0'></i>";
    }

    @Override
    public AbsHandler getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "last_mileage_v_3_0";
    }

    /**
     * Nothing is stored, since the request text never changes.
     */
    @Override
    public void setParams(Object params) {
    }


    private class MyParser extends AbsHandler {

        LastMileageInfo info = new LastMileageInfo();
        StringBuffer sb = new StringBuffer();

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            if ("mileage".equals(localName)) {
                info.mileage = sb.toString().trim();
            }
            // Clearing after every end tag keeps the text of surrounding elements out of mileage;
            // if several mileage elements arrive, the last one wins.
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return info;
        }

    }
}
