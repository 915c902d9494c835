/*
 * Builds a point-of-interest search request from a SearchPoiParams and leaves parsing to
 * SearchPoiParser. The paging attributes and keywords are concatenated, and the five filter fields
 * are formatted into the trailing template.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SearchPoiParams;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.SearchPoiParser;

public class SearchPoiTask implements IHttpTask<SearchPoiParams> {
	private SearchPoiParams params;

	@Override
	public String getLabel() {
		return "search_pois_v_3_0";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new SearchPoiParser();
	}

	@Override
	public String getSubUrl() {
		// The template begins by closing key_words because the keywords are appended just before
		// it. Its five slots take distance, business circle, the two category ids and order_by,
		// which fills sort_by.
		String str = "</key_words>"
				+ "<distance>%s</distance>"
				+ "<biz_circle_id>%s</biz_circle_id>"
				+ "<my_poi_1st_cate_id>%s</my_poi_1st_cate_id>"
				+ "<my_poi_2nd_cate_id>%s</my_poi_2nd_cate_id>"
				+ "<sort_by>%s</sort_by></i>";
		String sub = "<i n='search_pois' v='3.0' provider_page='"
				+ params.provider_page
				+ "' start='"
				+ params.start
				+ "' num='10'><key_words>"
				+ params.key_words
				+ String.format(str, params.distance, params.biz_circle_id,
						params.my_poi_1st_cate_id, params.my_poi_2st_cate_id,
						params.order_by);
		return sub;
	}

	@Override
	public void setParams(SearchPoiParams param) {
		this.params = param;
	}

}
