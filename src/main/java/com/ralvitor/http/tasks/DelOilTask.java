/*
 * Sends a del_oil request for one id and hands the reply to DescribeParser.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class DelOilTask implements IHttpTask<String> {

    private String id;

    @Override
    public String getSubUrl() {
        // The id is escaped before it goes into the element. If setParams was never called, id is
        // null and the request carries the text null.
        return String.format("<i n='del_oil' v='3.0'><id>%s</id></i>",
                TextUtils.htmlEncode(String.valueOf(id)));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new DescribeParser();
    }

    @Override
    public String getLabel() {
        return "del_oil_v_3_0";
    }

    @Override
    public void setParams(String params) {
        this.id = params;
    }

}
