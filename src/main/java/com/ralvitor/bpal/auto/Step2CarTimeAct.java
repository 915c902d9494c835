/*
 * Supplies Step2InputAct with this field's layout, back button, input view and result code, plus
 * the empty-input toast.
 */
package com.ralvitor.bpal.auto;

import com.ralvitor.bpal.R;

/** First registration month, yyyy-MM (result code 8). */
public class Step2CarTimeAct extends Step2InputAct {

	@Override
	int[] ids() {
		return new int[] { R.layout.step2cartimeact, R.id.cartime_home_id, R.id.cartime, 8 };
	}

	@Override
	String emptyMessage() {
		return "车辆注册登记年月不能为空";
	}
}
