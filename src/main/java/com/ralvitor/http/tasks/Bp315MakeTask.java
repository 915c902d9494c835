package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

// 创建bp315
public class Bp315MakeTask implements IHttpTask<String[]> {
	/**
	 * params must hold six values in this order. Fewer values cause an exception in getSubUrl.
	 */
	private String[] params;
/*
 * 参数：bp_party_name、 user_name、 email、 phone、 title和info
 */
	@Override
	public String getSubUrl() {
		return String
				.format("<i n='make_bp315' v='3.0'><bp_party_name>%s</bp_party_name><user_name>%s</user_name>"
						+ "<email>%s</email><phone>%s</phone><title>%s</title><info>%s</info></i>",
				escape(params[0]), escape(params[1]), escape(params[2]),escape(params[3]),escape(params[4]),escape(params[5]));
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
		this.params = params;
	}


}
