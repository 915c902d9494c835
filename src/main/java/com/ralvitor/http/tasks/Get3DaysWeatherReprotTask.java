/*
 * Requests a weather report for one city number and leaves the reading of the reply to
 * SimpleXMLHandler, which is given WeatherInfo as the result type and weather as the element name.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.WeatherInfo;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;

public class Get3DaysWeatherReprotTask implements IHttpTask<String> {

    /**
     * Starts empty, so a request built before setParams sends an empty city_num instead of
     * failing.
     */
    private String cityNum = "";

    @Override
    public String getSubUrl() {
        // The city number stored by setParams is sent as city_num. Paging is fixed at start 0 with
        // 10 items.
        return String.format("<i n='get_3days_weather_report' v='3.0' start='0' num='10'><city_num>%s</city_num></i>",
                TextUtils.htmlEncode(String.valueOf(cityNum)));
    }

    @Override
    public AbsHandler<?> getParser() {
        return new SimpleXMLHandler<WeatherInfo>(WeatherInfo.class, true, "weather");
    }

    @Override
    public String getLabel() {
        return "get_3days_weather_report_v_3_0";
    }

    @Override
    public void setParams(String params) {
        this.cityNum = params;
    }

}
