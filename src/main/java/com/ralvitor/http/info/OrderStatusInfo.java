/*
 * Holds an order status id and its name as public strings.
 */
package com.ralvitor.http.info;

public class OrderStatusInfo {
	public String id;
	public String name;
}
