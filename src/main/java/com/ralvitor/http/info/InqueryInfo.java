/*
 * Holds a single string, bp_order_id, in a public field.
 */
package com.ralvitor.http.info;

public class InqueryInfo {
	public String bp_order_id;
}
