/*
 * Requests a page of ten oil records between two dates and leaves the reading of the reply to
 * SimpleXMLHandler, which is given OilInfo as the type and oil as the element name.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.OilInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class OilsTask implements IHttpTask<String[]> {

    private String[] params;

    @Override
    public String getSubUrl() {
        // params[0] fills the start attribute, params[1] fills from_date and params[2] fills
        // thru_date. All three are escaped, and the array must hold at least three entries.
        return String.format("<i n='oils' v='3.0' start='%s' num='10'><from_date>%s</from_date><thru_date>%s</thru_date></i>",
                TextUtils.htmlEncode(String.valueOf(params[0])),
                TextUtils.htmlEncode(String.valueOf(params[1])),
                TextUtils.htmlEncode(String.valueOf(params[2])));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new SimpleXMLHandler<OilInfo>(OilInfo.class, true, "oil");
    }

    @Override
    public String getLabel() {
        return "oils_v_3_0";
    }

    @Override
    public void setParams(String[] params) {
        this.params = params;
    }

}
