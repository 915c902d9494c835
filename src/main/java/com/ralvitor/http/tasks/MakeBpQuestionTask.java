/*
 * Submits a question made of a user name, an email, a title and a body text, and reads the reply
 * with DescribeParser.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class MakeBpQuestionTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // The four params map in order to user_name, email, title and info, so the array must hold
        // at least four. Each is escaped, so a title such as Oil & filter is sent as Oil &amp;
        // filter.
        return String.format("<i n='make_bp_question' v='3.0'>" +
                "<user_name>%s</user_name>" +
                "<email>%s</email>" +
                "<title>%s</title><info>%s</info>" +
                "</i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])),
                TextUtils.htmlEncode(String.valueOf(params[2])),
                TextUtils.htmlEncode(String.valueOf(params[3])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new DescribeParser();
    }

    @Override
    public String getLabel() {
        return "make_bp_question_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }

}
