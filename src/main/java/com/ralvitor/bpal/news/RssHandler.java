/*
 * Collects RSS item entries into info as SAX events arrive, and NewsMainAct reads info after
 * parsing ends. startElement begins a fresh RssItemInfo at each item. While inside an item,
 * endElement copies the buffered text of known child elements into it, and the item's closing tag
 * appends it to info.items. getNormalData reformats RSS pubDate text.
 */
package com.ralvitor.bpal.news;

import com.ralvitor.http.info.ChannelItemInfo;
import com.ralvitor.http.info.RssItemInfo;
import com.ralvitor.http.parsers.AbsTaskHandler;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * rss handler 解析rss格式
 *
 */
public class RssHandler extends AbsTaskHandler {
    /**
     * Public so the caller can take the result once parsing ends; items accumulate across the
     * whole document.
     */
    public ChannelItemInfo info = new ChannelItemInfo();
    private RssItemInfo item = new RssItemInfo();
    /**
     * True between an item's start and end tags, so the channel-level title, link and description
     * are not stored.
     */
    private boolean inItem = false; // <item> begin

    @Override
    public void startElement(String uri, String localName, String qName,
            Attributes attributes) throws SAXException {
        if ("item".equals(localName)) {
            item = new RssItemInfo();
            inItem = true;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName)
            throws SAXException {
        if (inItem) {
            if (localName.equals("title")) {
                item.title = getBuffer();
            } else if (localName.equals("link")) {
                item.link = getBuffer();
            } else if (localName.equals("description")) {
                item.description = getBuffer();
            } else if (localName.equals("pubDate")) {
                // The date is stored reformatted when getNormalData recognizes it, otherwise as
                // the raw text.
                if (!"".equals(getNormalData(getBuffer()))) {
                    item.pubDate = getNormalData(getBuffer());
                } else {
                    item.pubDate = getBuffer();
                }
            } else if (localName.equals("source")) {
                item.source = getBuffer();

            } else if (localName.equals("author")) {
                item.author = getBuffer();
            }
            /* =================用于存储所有item =================*/
            else if ("item".equals(localName)) {
                // Only a closed item is added. The object is replaced at the next item start, so
                // entries already added are not overwritten.
                info.items.add(item);
                inItem = false;
            }
        }
        super.endElement(uri, localName, qName);
    }

    /**
     * Reformats a date by splitting the text after the first comma on single spaces. That text
     * begins with a space, so token 0 is empty, 1 is the day, 2 the month abbreviation, 3 the year
     * and 4 the time. The result joins the year, month number, day and time with 年, 月 and 日; for
     * example, month "Jun" becomes "6". With no comma, indexOf gives -1 and the whole string is
     * split.
     */
    public static String getNormalData(String pubDate) {
        String date = "";
        try {
            if (pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[2] != null) {
                String monthT = pubDate.substring(pubDate.indexOf(",") + 1).split(
                        " ")[2];
                String month;
                if (monthT.equals("Jan")) {
                    month = "1";
                } else if (monthT.equals("Feb")) {
                    month = "2";
                } else if (monthT.equals("Mar")) {
                    month = "3";
                } else if (monthT.equals("Apr")) {
                    month = "4";
                } else if (monthT.equals("May")) {
                    month = "5";
                } else if (monthT.equals("Jun")) {
                    month = "6";
                } else if (monthT.equals("Jul")) {
                    month = "7";
                } else if (monthT.equals("Aug")) {
                    month = "8";
                } else if (monthT.equals("Sep")) {
                    month = "9";
                } else if (monthT.equals("Oct")) {
                    month = "10";
                } else if (monthT.equals("Nov")) {
                    month = "11";
                } else if (monthT.equals("Dec")) {
                    month = "12";
                } else {
                    // An unrecognized month abbreviation returns "", so the caller keeps the raw
                    // text.
                    return "";
                }

                if (pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[3] != null
                        && pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[4] != null
                        && pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[4] != null) {
                    date = pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[3]
                            + "年 "
                            + month
                            + "月 "
                            + pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[1]
                            + "日 "
                            + pubDate.substring(pubDate.indexOf(",") + 1).split(" ")[4];
                } else {
                    date = "";
                }

            } else {
                date = "";
            }
        } catch (Exception e) {
            // Fewer than five tokens raise an index exception, which leads here: the text is
            // treated as an Atom timestamp, cut at the first '.' with 'T' replaced by a space.
            // Without a '.', this also fails and "" is returned.
            try {
                // 为Atom格式
                date = pubDate.substring(0, pubDate.indexOf(".")).replace("T", " ");
            } catch (Exception e2) {
                // 日期格式不确定
            }
        }
        return date;
    }
}
