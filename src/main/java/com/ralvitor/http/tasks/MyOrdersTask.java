/*
 * Fetches a page of ten orders and turns each order element of the reply into a MyOrderInfo added
 * to a BaseListInfo. The parser tracks whether it is inside order_json or fee_json. Plain elements
 * are copied by name into the current order through reflection, the order_json text is parsed into
 * the order's storeMap, and fee_json content is skipped. A new order object is created at every
 * order start tag and appended at its end tag.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.MyOrderInfo;
import com.ralvitor.http.parsers.AbsHandler;

import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class MyOrdersTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // params[0] fills the start attribute while num stays at 10; params[1] is the
        // bp_insure_prod_id and params[2] the status, all escaped.
        return String.format("<i n='my_orders' v='3.0' start='%s' num='10'><bp_insure_prod_id>%s</bp_insure_prod_id><status>%s</status></i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])),
                TextUtils.htmlEncode(String.valueOf(params[2])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new MyParser();
    }

    @Override
    public String getLabel() {
        return "my_orders_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }


    private class MyParser extends AbsHandler {

        BaseListInfo<MyOrderInfo> list = new BaseListInfo<MyOrderInfo>();
        /**
         * Replaced at each order start tag, so fields written outside an order land on an object
         * that is never added to the list.
         */
        MyOrderInfo orderInfo = new MyOrderInfo();
        StringBuffer sb = new StringBuffer();

        private boolean is_json = false;
        private boolean is_fee_json = false;
        private boolean is_order = false;


        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
            // The json flags stay up until the matching content ends, so end tags met meanwhile
            // are not treated as order fields.
            if ("order_json".equals(localName)) {
                is_json = true;
            }
            if ("fee_json".equals(localName)) {
                is_fee_json = true;
            }
            if ("order".equals(localName)) {
                is_order = true;
                orderInfo = new MyOrderInfo();
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            sb.append(ch, start, length);
        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {
            // The order end tag is checked first, so it appends the current order even while a
            // json flag is still up.
            if ("order".equals(localName)) {
                is_order = false;
                list.add(orderInfo);
            } else if (is_json || is_fee_json) {
                if ("fee_json".equals(localName)) {
                    is_fee_json = false;
                }
                // The flag is cleared before parsing, so a JSONException still leaves the parser
                // ready for the next element; that order then keeps whatever storeMap it already
                // had.
                if (is_json) {
                    try {
                        is_json = false;
                        handleJson();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // copy the element text into the public String field of the same name
                Field[] fields = MyOrderInfo.class.getFields();
                for (Field f : fields) {
                    if (localName.equals(f.getName())) {
                        // Only String fields are written; a public field of any other type whose
                        // name matches an element is left untouched.
                        Class type = f.getType();
                        if (String.class == type) {
                            try {
                                f.set(orderInfo, sb.toString().trim());
                            } catch (IllegalArgumentException e) {
                                e.printStackTrace();
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
            sb.setLength(0);
        }

        // stores the values of keys "1".."45" from the order json, empty when missing
        private void handleJson() throws JSONException {
            JSONObject object = new JSONObject(sb.toString().trim());
            // Example: for {"1":"A","3":""}, key 1 maps to A, while keys 2 and 3 and keys 4 to 45
            // all map to the empty string.
            for (int i = 1; i <= 45; i++) {
                if (!TextUtils.isEmpty(object.optString("" + i))) {
                    orderInfo.storeMap.put("" + i, object.optString("" + i));
                } else {
                    orderInfo.storeMap.put("" + i, "");
                }
            }
        }

        @Override
        public Object getParseredData() {
            return list;
        }

    }
}
