/*
 * Sends a parameter-less clear_oils request and reads the reply with DescribeParser; setParams
 * does nothing.
 */
package com.ralvitor.http.tasks;

import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.parsers.AbsHandler;
import com.ralvitor.http.parsers.DescribeParser;

public class ClearOilsTask implements IHttpTask {

	@Override
	public String getSubUrl() {
		return "<i n='clear_oils' v='3.0'></i>";
	}

	@Override
	public AbsHandler<?> getParser() {
		return new DescribeParser();
	}

	@Override
	public String getLabel() {
		return "clear_oils_v_3_0";
	}

	@Override
	public void setParams(Object params) {

	}

}
