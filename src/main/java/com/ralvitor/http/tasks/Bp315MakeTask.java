package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

// 创建bp315
public class Bp315MakeTask implements IHttpTask<String[]> {
	/**
	 * strs must hold six values in this order. Fewer values cause an exception in getSubUrl.
	 */
	private String[] strs;
/*
 * 参数：bp_party_name、 user_name、 email、 phone、 title和info
 */
	@Override
	public String getSubUrl() {
		return String
				.format("<i n='make_bp315' v='3.0'><bp_party_name>%s</bp_party_name><user_name>%s</user_name>"
						+ "<email>%s</email><phone>%s</phone><title>%s</title><info>%s</info></i>",
				escape(strs[0]), escape(strs[1]), escape(strs[2]),escape(strs[3]),escape(strs[4]),escape(strs[5]));
	}

	private static String escape(String s) {
		return s == null ? null : TextUtils.htmlEncode(s);
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getLabel() {
		return "make_bp315_v_3_0";
	}
	@Override
	public void setParams(String[] params) {
		strs = params;
	}


}
