package com.ralvitor.bpal.auto;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

/**
 * One car field of quote step 2 (Step2Car*Act): the user types the value and confirms with
 * preview_change_sure; it goes back to AutoInsuranceQueryAct as the String extra "result" under
 * the field's result code. The home button leaves without a result.
 */
abstract class Step2InputAct extends BaseActivity {
	private EditText input;

	/** @return layout, back button id, input id, result code */
	abstract int[] ids();

	abstract String emptyMessage();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final int[] ids = ids();
		setContentView(ids[0]);
		input = (EditText) findViewById(ids[2]);
		findViewById(ids[1]).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.preview_change_sure).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty and is refused.
				String value = input.getText().toString().trim();
				if (TextUtils.isEmpty(value)) {
					showToast(emptyMessage());
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("result", value);
				// The field's code is used as the result code instead of RESULT_OK, so the caller
				// tells the fields apart by resultCode alone.
				setResult(ids[3], intent);
				finish();
			}
		});
	}
}
