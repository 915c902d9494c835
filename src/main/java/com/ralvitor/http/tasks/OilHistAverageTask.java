/*
 * Fetches fuel averages with a fixed request and fills one OilHistAverageInfo with average, liters
 * and mileage for four sections: hist, last_3, last_6 and last_12. A section's start tag raises
 * its flag and its end tag lowers it. The text of each average, liters or mileage element goes to
 * the fields of whichever section flag is up, and text outside all four sections is discarded.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.OilHistAverageInfo;
import com.ralvitor.http.parsers.AbsHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class OilHistAverageTask implements IHttpTask {

    @Override
    public String getSubUrl() {
        return "<i n='oil_hist_average' v='3.0'></i>";
    }

    @Override
    public AbsHandler getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "oil_hist_average_v_3_0";
    }

    /**
     * The request takes no input, so the argument is ignored.
     */
    @Override
    public void setParams(Object params) {
    }


    private class MyParser extends AbsHandler {

        OilHistAverageInfo info = new OilHistAverageInfo();

        /**
         * If two of these were up at once, the checks in endElement favour hist, then last_3,
         * last_6 and last_12, in that order.
         */
        private boolean is_hist = false;
        private boolean is_last_3 = false;
        private boolean is_last_6 = false;
        private boolean is_last_12 = false;
        StringBuffer sb = new StringBuffer();


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            if ("hist".equals(localName)) {
                is_hist = true;
            } else if ("last_3".equals(localName)) {
                is_last_3 = true;
            } else if ("last_6".equals(localName)) {
                is_last_6 = true;
            } else if ("last_12".equals(localName)) {
                is_last_12 = true;
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // Flags are lowered before the field dispatch, so a section's own end tag stores
            // nothing; its child elements ended earlier and were already routed.
            if ("hist".equals(localName)) {
                is_hist = false;
            } else if ("last_3".equals(localName)) {
                is_last_3 = false;
            } else if ("last_6".equals(localName)) {
                is_last_6 = false;
            } else if ("last_12".equals(localName)) {
                is_last_12 = false;
            }


            // Worked case: for <last_6><liters>40</liters></last_6>, the start tag raises
            // is_last_6, the liters end tag stores 40 in last_6_liters, and the last_6 end tag
            // then lowers the flag.
            if (is_hist) {
                if ("average".equals(localName)) {
                    info.hist_averarg = sb.toString().trim();
                } else if ("liters".equals(localName)) {
                    info.hist_liters = sb.toString().trim();
                } else if ("mileage".equals(localName)) {
                    info.hist_mileage = sb.toString().trim();
                }
            } else if (is_last_3) {
                if ("average".equals(localName)) {
                    info.last_3_averarg = sb.toString().trim();
                } else if ("liters".equals(localName)) {
                    info.last_3_liters = sb.toString().trim();
                } else if ("mileage".equals(localName)) {
                    info.last_3_mileage = sb.toString().trim();
                }
            } else if (is_last_6) {
                if ("average".equals(localName)) {
                    info.last_6_averarg = sb.toString().trim();
                } else if ("liters".equals(localName)) {
                    info.last_6_liters = sb.toString().trim();
                } else if ("mileage".equals(localName)) {
                    info.last_6_mileage = sb.toString().trim();
                }
            } else if (is_last_12) {
                if ("average".equals(localName)) {
                    info.last_12_averarg = sb.toString().trim();
                } else if ("liters".equals(localName)) {
                    info.last_12_liters = sb.toString().trim();
                } else if ("mileage".equals(localName)) {
                    info.last_12_mileage = sb.toString().trim();
                }
            }

            // Resetting after every end tag keeps whitespace and text between sections out of the
            // next value.
            sb.setLength(0);
        }

        @Override
        public Object getParseredData() {
            return info;
        }


    }
}
