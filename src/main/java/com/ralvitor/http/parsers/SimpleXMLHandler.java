/*
 * Builds objects of itemClass from SAX events by reflection, either one object or a BaseListInfo
 * of them when isList is set. Reading is gated by begin. When beginTag is given, elements are
 * skipped until that tag opens, and its end tag stops reading again. Inside an item element, text
 * collects in sb. At each child's end tag it is written into the public field with the child's
 * name, or the name mapped through specialTags. getParseredData returns the list in list mode,
 * otherwise the item created last.
 */
package com.ralvitor.http.parsers;

import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.http.info.BaseListInfo;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Map;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * 将简单xml解析。<br>
 * 传标签名，判断是单个对象还是集合，还有一个就是数据对象是否要包一层。
 * 
 */
public class SimpleXMLHandler<T> extends AbsHandler {
	private static final String TAG = "SimpleXMLHandler";
	private Class<? extends T> itemClass;
	private String itemTag;
	private boolean isList;
	private String beginTag;
	protected T item;
	protected StringBuilder sb = new StringBuilder();
	protected BaseListInfo<T> list;
	private boolean begin = true;
	private boolean in_item;
	private Map<String, String> specialTags;

	public SimpleXMLHandler(Class<? extends T> c, boolean isList, String itemTag, String beginTag, Map<String, String> sp) {
		this.isList = isList;
		if (isList) {
			list = new BaseListInfo<T>();
			list.list = new ArrayList<T>();
		}
		itemClass = c;
		this.beginTag = beginTag;
		this.itemTag = itemTag;
		// begin starts true only when beginTag is null or empty, so without a beginTag the whole
		// document is read from its first element.
		begin = TextUtils.isEmpty(beginTag);
		specialTags = sp;
	}

	public SimpleXMLHandler(Class<? extends T> c, boolean isList, String itemTag, String beginTag) {
		this(c, isList, itemTag, beginTag, null);
	}

	public SimpleXMLHandler(Class<? extends T> c, boolean isList, String itemTag) {
		this(c, isList, itemTag, null);
	}

	private void handleException(Exception e) {
		// The checked reflection error becomes an unchecked ParserException that carries only its
		// message, which aborts the SAX parse.
		throw new ParserException(e.getMessage());
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
		// Text outside an item is dropped, so whitespace between items never reaches sb.
		if (begin && in_item) {
			sb.append(ch, start, length);
		}
	}

	@Override
	public void endDocument() throws SAXException {
		super.endDocument();
		if (list != null) {
			// hasMore is true when the page came back full. For example, with onceCount 10, ten
			// collected items give true and nine give false.
			list.hasMore = list.size() >= list.onceCount;
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
		if (!begin) {
			if (localName.equals(beginTag)) {
				begin = true;
			} else {
				return;
			}
		}
		// The !in_item check keeps a nested element with the item's own tag from replacing the
		// object already being filled.
		if (itemTag.equals(localName) && !in_item) {
			try {
				item = itemClass.newInstance();
			} catch (Exception e) {
				handleException(e);
			}
			in_item = true;
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		// Returns when reading has not begun, or when outside an item and the tag is not beginTag.
		// A stray end tag outside an item therefore changes nothing.
		if (!begin || !in_item && !localName.equals(beginTag))
			return;
		// The end of beginTag stops parsing, so later elements are ignored until beginTag opens
		// again.
		if (beginTag != null && beginTag.equals(localName)) {
			begin = false;
			return;
		}
		if (itemTag.equals(localName)) {
			if (isList) {
				list.add(item);
			}
			in_item = false;
		} else {// 各种类型变量
			try {
				if (specialTags != null) {
					String fieldName = specialTags.get(localName);
					if (!TextUtils.isEmpty(fieldName)) {
						localName = fieldName;
					}
				}
				// getField finds only public fields, including inherited ones. A missing field, or
				// text that is not an int for a non-String field (for example "12.5" or empty
				// text), lands in the catch. The value is logged and skipped, and parsing goes on.
				Field f = itemClass.getField(localName);
				Class type = f.getType();
				if (String.class == type) {
					f.set(item, sb.toString().trim());
				} else {// 非字符串字段按int解析
					f.setInt(item, Integer.parseInt(sb.toString().trim()));
				}
			} catch (Exception e) {
				Log.d(TAG, "FIX ME -> NO FIELD: " + localName + ", IN: " + itemClass);
			}
		}
		// Clearing after every end tag means each field receives only the text since the previous
		// end tag inside the item.
		sb.setLength(0);
	}

	@Override
	public Object getParseredData() {
		return isList ? list : item;
	}

	public static class ParserException extends RuntimeException {
		private static final long serialVersionUID = 4892539202582707384L;

		public ParserException(String message) {
			super(message);
		}

	}
}
