/*
 * Serializable order record of string fields plus a form-value map created empty; HashMap is
 * itself serializable, so storeMap is serialized along with the order, for example when the order
 * is put in an Intent extra.
 */
package com.ralvitor.http.info;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class MyOrderInfo implements Serializable {
	private static final long serialVersionUID = 1L;

	public String order_no;
	public String status;
	public String created_at;
	public String premium;
	public String valid_to;
	public String info;
	public String city_2nd_name;
	/** The order's form values, keys "1".."45". */
	public Map<String, String> storeMap = new HashMap<String, String>();
}
