package com.ralvitor.server;

/** Escaping for the replies, and the lenient unescaping of request values. */
public final class Xml {
	private Xml() {}

	public static String esc(String s) {
		if (s == null) return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	public static String el(String tag, Object value) {
		return "<" + tag + ">" + esc(value == null ? "" : value.toString()) + "</" + tag + ">";
	}

	public static String cdata(String tag, String value) {
		return "<" + tag + "><![CDATA[" + (value == null ? "" : value.replace("]]>", "]]]]><![CDATA[>")) + "]]></" + tag + ">";
	}

	public static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&#39;", "'")
				.replace("&apos;", "'").replace("&amp;", "&");
	}
}
