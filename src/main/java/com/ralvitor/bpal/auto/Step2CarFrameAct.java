/*
 * Supplies Step2InputAct with this field's layout, back button, input view and result code, plus
 * the empty-input toast.
 */
package com.ralvitor.bpal.auto;

import com.ralvitor.bpal.R;

/** Frame (VIN) number (result code 11). */
public class Step2CarFrameAct extends Step2InputAct {

	@Override
	int[] ids() {
		return new int[] { R.layout.step2carframeact, R.id.carframe_home_id, R.id.carframe, 11 };
	}

	@Override
	String emptyMessage() {
		return "车架号不能为空";
	}
}
