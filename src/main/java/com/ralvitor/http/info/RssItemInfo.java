/*
 * Holds the title, link, description, pubDate, source and author of one RSS item.
 */
package com.ralvitor.http.info;

public class RssItemInfo {
	public String title;
	public String link;
	public String description;
	public String pubDate;
	public String source;
	public String author;
}
