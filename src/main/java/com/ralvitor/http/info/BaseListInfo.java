package com.ralvitor.http.info;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One page of a list reply. The collection methods all work on the public list field, so callers
 * may fill either. hasMore tells whether the server may have a further page of onceCount items;
 * add keeps it so for the parsers that fill a page item by item.
 */
public class BaseListInfo<T> implements Serializable {
	private static final long serialVersionUID = 1L;

	public List<T> list = new ArrayList<T>();
	public boolean hasMore;
	public int onceCount = 10;
	private HashMap<String, Object> extraData = new HashMap<String, Object>();

	public void add(T item) {
		list.add(item);
		// With onceCount 10, the tenth item sets hasMore; fewer items leave it false.
		hasMore = list.size() >= onceCount;
	}

	public void addAll(BaseListInfo<T> other) {
		// Unlike add, this leaves hasMore unchanged; callers read the page's own flag.
		list.addAll(other.list);
	}

	public T get(int index) {
		return list.get(index);
	}

	public int size() {
		return list.size();
	}

	public boolean isEmpty() {
		return list.isEmpty();
	}

	public void clear() {
		list.clear();
	}

	public Object getExtraData(String key) {
		return extraData.get(key);
	}

	public void setExtraData(String key, Object value) {
		extraData.put(key, value);
	}
}
