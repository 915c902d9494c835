/*
 * Supplies Step2InputAct with this field's layout, back button, input view and result code, plus
 * the empty-input toast.
 */
package com.ralvitor.bpal.auto;

import com.ralvitor.bpal.R;

/** Engine number (result code 10). */
public class Step2CarEngineAct extends Step2InputAct {

	@Override
	int[] ids() {
		return new int[] { R.layout.step2carengineact, R.id.carengine_home_id, R.id.carengine, 10 };
	}

	@Override
	String emptyMessage() {
		return "发动机号不能为空";
	}
}
