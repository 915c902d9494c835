package com.ralvitor.server;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** One {@code <i n='NAME' v='3.0' …>…</i>} of a request, with the query the app's prefix carried. */
public final class Call {
	public final String name;
	public final Map<String, String> attrs;
	public final String body;
	public final Map<String, String> query;

	Call(String name, Map<String, String> attrs, String body, Map<String, String> query) {
		this.name = name;
		this.attrs = attrs;
		this.body = body;
		this.query = query;
	}

	/** The text of the first {@code <tag>} in the body, unescaped; null when absent. */
	public String get(String tag) {
		Matcher m = Pattern.compile("<" + tag + "(?:\\s[^>]*)?>(.*?)</" + tag + ">", Pattern.DOTALL).matcher(body);
		return m.find() ? Xml.unescape(m.group(1)) : null;
	}

	public int start() {
		return intAttr("start", 0);
	}

	public int num() {
		return intAttr("num", 10);
	}

	public int intAttr(String key, int def) {
		try {
			return Integer.parseInt(attrs.get(key).trim());
		} catch (Exception e) {
			return def;
		}
	}

	/** The logged-in user's id from the query, or null. */
	public String uid() {
		String u = query.get("uid");
		return u == null || u.isEmpty() || "null".equals(u) ? null : u;
	}

	public String uidOrFail() throws Fail {
		if (uid() == null) throw new Fail("请先登录");
		return uid();
	}

	public double lat() {
		return number(query.get("lat"));
	}

	public double lng() {
		return number(query.get("lng"));
	}

	private static double number(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}
}
