/*
 * Request task for the city list: setParams stores an optional province id, getSubUrl builds the
 * request XML from it, and the returned handler maps each city element to a CityListInfo. The id
 * is HTML-escaped before it goes into the XML, so characters such as < or & cannot break the
 * element.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SimpleXMLHandler;
import com.ralvitor.logic.CityListInfo;

public class GetCityListTask implements IHttpTask<String> {

	/** Province id; null asks for no province. */
	private String pid;

	@Override
	public String getSubUrl() {
		if (pid == null) {
			return "<i n='city_list' v='3.0'></i>";
		}
		return String.format("<i n='city_list' v='3.0'><province_id>%s</province_id></i>",
				TextUtils.htmlEncode(pid));
	}

	@Override
	public AbsHandler<?> getParser() {
		// Each city element is mapped to a CityListInfo.
		return new SimpleXMLHandler<CityListInfo>(CityListInfo.class, true, "city");
	}

	@Override
	public String getLabel() {
		return "city_list_v_3_0";
	}

	@Override
	public void setParams(String params) {
		this.pid = params;
	}

}
