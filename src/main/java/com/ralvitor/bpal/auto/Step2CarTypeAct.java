/*
 * Supplies Step2InputAct with this field's layout, back button, input view and result code, plus
 * its empty-input toast.
 */
package com.ralvitor.bpal.auto;

import com.ralvitor.bpal.R;

/** Car model (result code 9). */
public class Step2CarTypeAct extends Step2InputAct {

	@Override
	int[] ids() {
		return new int[] { R.layout.step2cartypeact, R.id.cartype_home_id, R.id.cartype, 9 };
	}

	@Override
	String emptyMessage() {
		return "车辆型号不能为空";
	}
}
