/*
 * Parameters of a place search; start is the only int field, every other one a string.
 */
package com.ralvitor.http.info;

public class SearchPoiParams {
	public String key_words;
	public String distance;
	public String biz_circle_id;
	public String my_poi_1st_cate_id;
	public String my_poi_2st_cate_id;
	public String order_by;
	public String provider_page;
	public int start;
}
