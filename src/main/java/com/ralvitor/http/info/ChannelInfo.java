/*
 * Holds an id, a name and a channel_type, all as public strings.
 */
package com.ralvitor.http.info;

public class ChannelInfo {
	public String id;
	public String name;
	public String channel_type;
}
