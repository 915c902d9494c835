/*
 * Sends a forget_password request with a poi_id and an email, and parses the reply with
 * DescribeParser.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class ForgetMailTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // params[0] fills poi_id and params[1] fills email, so the array needs at least two
        // entries or the indexing fails. Both values are escaped before they are inserted.
        return String.format("<i n='forget_password' v='3.0'>" +
                "<poi_id>%s</poi_id>" +
                "<email>%s</email>" +
                "</i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new DescribeParser();
    }

    @Override
    public String getLabel() {
        return "forget_password_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }

}
