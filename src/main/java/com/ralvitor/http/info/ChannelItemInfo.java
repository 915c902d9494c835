package com.ralvitor.http.info;

import java.util.ArrayList;
import java.util.List;

/**
 * items starts as an empty list; the other fields start null.
 */
public class ChannelItemInfo {
	public String id;
	public String name;
	public String imageUrl;
	/** The RSS URL, or the HTML of a custom item. */
	public String desc;
	public List<RssItemInfo> items = new ArrayList<RssItemInfo>();
}
