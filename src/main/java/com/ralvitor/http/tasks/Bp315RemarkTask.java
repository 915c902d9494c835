/*
 * Submits a remark on a bp315 entry through make_bp315_remark and hands the reply to
 * DescribeParser.
 */
package com.ralvitor.http.tasks;

import android.text.TextUtils;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class Bp315RemarkTask implements IHttpTask<String[]> {
	/**
	 * params holds the bp315 id followed by the remark text.
	 */
	private String[] params;

	@Override
	public String getSubUrl() {
		// Both values are HTML-escaped, so characters such as < or & in the remark text cannot
		// break the request XML. Fewer than two entries throw an index exception here.
		return String
				.format("<i n='make_bp315_remark' v='3.0'><bp315_id>%s</bp315_id><info>%s</info></i>",
						escape(params[0]), escape(params[1]));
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
		return "make_bp315_remark_v_3_0";
	}
	@Override
	public void setParams(String[] params) {
		this.params = params;
	}

}
