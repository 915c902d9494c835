/*
 * Shows the step-four insured, recipient and invoice fields of an auto-insurance form, either
 * editable or read-only. When the launching intent carries an order under "orderInfo", the fields
 * are filled from that order's storeMap and every input is locked. Otherwise they are filled from
 * the shared AutoInsuranceQueryAct.storeMap. Edits collect in storeMapTemp and are merged into the
 * shared map only when the confirm button is pressed. initStep4Data must run before step4Preview,
 * because it sets isBill, which decides what key "36" receives.
 */
package com.ralvitor.bpal.auto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.MyOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class PreviewInsureInformationAct2 extends BaseActivity implements
		OnClickListener {
	/**
	 * Null when the intent has no "orderInfo" extra, and that null is what selects editable mode
	 * over read-only mode.
	 */
	private MyOrderInfo info;
	/**
	 * 第四步的UI
	 */
	private EditText step4InsuredPhoneET, step4InsuredMailET;
	private EditText step4InsuredNameET, step4InsuredCardNumET, step4InsurerNameET,
			step4InsurerCardTypeET, step4InsurerNumET, step4ReciverNameET,
			step4ReciverPhoneET, step4ReciverAddressET, step4ReciverCityET,
			step4BillTitleET;
	private TextView step4CardTypeTV;
	private AlertDialog selectDailog;

	/**
	 * Holds pending changes only. Pressing back finishes without merging, so edits are dropped.
	 * Key "27" (card type) reaches this map only through the default in initStep4Data or the
	 * selection dialog, never through step4Preview.
	 */
	private Map<String, String> storeMapTemp = new HashMap<String, String>();
	/**
	 * Set to true only by initStep4Data when key "36" is non-empty. It stays false otherwise, so
	 * confirming then stores "" for the invoice title.
	 */
	private boolean isBill = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_insure_information2);
		// getSerializableExtra returns null when the extra is absent, so info is null in that
		// case.
		info = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
		initStep4View();
	}

	private void initStep4View() {
		step4InsuredPhoneET = (EditText) findViewById(R.id.step4_insured_phone_num);
		step4InsuredMailET = (EditText) findViewById(R.id.step4_insured_mail_num);
		step4InsuredNameET = (EditText)findViewById(R.id.step4_insured_name);
		findViewById(R.id.step4_card_type_lay).setOnClickListener(this);
		step4CardTypeTV = (TextView)findViewById(R.id.step4_card_type_text);
		step4InsuredCardNumET = (EditText)findViewById(R.id.step4_insured_card_num);
		step4InsurerNameET = (EditText)findViewById(R.id.step4_insurer_name);
		step4InsurerCardTypeET = (EditText)findViewById(R.id.step4_insurer_phone);
		step4InsurerNumET = (EditText)findViewById(R.id.step4_insurer_mail);
		step4ReciverNameET =(EditText) findViewById(R.id.step4_reciver_name);
		step4ReciverPhoneET = (EditText) findViewById(R.id.step4_revicer_phone);
		step4ReciverAddressET = (EditText) findViewById(R.id.step4_reciver_address);
		step4ReciverCityET = (EditText) findViewById(R.id.step4_reciver_mail);
		step4BillTitleET =(EditText) findViewById(R.id.step4_bill_title);
		// step4Preview must run first so storeMapTemp holds the current text. putAll then
		// overwrites the same keys in the shared map before the screen closes.
		findViewById(R.id.preview_change_sure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						step4Preview();
						AutoInsuranceQueryAct.storeMap.putAll(storeMapTemp);
						finish();
					}

				});
		findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		if (info == null) {
			initStep4Data(AutoInsuranceQueryAct.storeMap);
		} else {
			initDataAndlockItem();
		}

	}

	/**
	 * 如果订单不为空，则说明需要初始化订单数据
	 */
	private void initDataAndlockItem() {
		// Views are filled before being disabled. The confirm button is hidden, so nothing from
		// this order is ever merged back into the shared map.
		initStep4Data(info.storeMap);
		// 把可修改项锁定起来
		step4InsuredPhoneET.setEnabled(false);
		step4InsuredMailET.setEnabled(false);
		// Removing the listener keeps the card-type dialog from opening, since a layout click
		// would otherwise still reach onClick.
		findViewById(R.id.step4_card_type_lay).setOnClickListener(null);
		findViewById(R.id.preview_change_sure).setVisibility(View.GONE);
		step4InsuredNameET.setEnabled(false);
		step4CardTypeTV.setEnabled(false);
		step4InsuredCardNumET.setEnabled(false);
		step4InsurerNameET.setEnabled(false);
		step4InsurerCardTypeET.setEnabled(false);
		step4InsurerNumET.setEnabled(false);
		step4ReciverNameET.setEnabled(false);
		step4ReciverPhoneET.setEnabled(false);
		step4ReciverAddressET.setEnabled(false);
		step4ReciverCityET.setEnabled(false);
		step4BillTitleET.setEnabled(false);
	}

	private void setEditText(EditText et, String key, Map<String, String> storeMap) {
		// A null or empty value leaves the view's current text untouched instead of clearing it.
		if (!TextUtils.isEmpty(storeMap.get(key))) {
			et.setText(storeMap.get(key));
		}
	}

	private void initStep4Data(Map<String, String> storeMap) {
		setEditText(step4InsuredNameET, "26", storeMap);
		// With no stored card type, "身份证" is shown and also recorded in storeMapTemp. Confirming
		// then writes "27" even if the dialog is never opened.
		if (!TextUtils.isEmpty(storeMap.get("27"))) {
			step4CardTypeTV.setText(storeMap.get("27"));
		} else {
			step4CardTypeTV.setText("身份证");
			storeMapTemp.put("27", "身份证");
		}
		setEditText(step4InsuredCardNumET, "28", storeMap);
		setEditText(step4InsurerNameET, "29", storeMap);
		setEditText(step4InsurerCardTypeET, "30", storeMap);
		setEditText(step4InsurerNumET, "31", storeMap);
		setEditText(step4ReciverNameET, "32", storeMap);
		setEditText(step4ReciverPhoneET, "33", storeMap);
		setEditText(step4ReciverAddressET, "34", storeMap);
		setEditText(step4ReciverCityET, "35", storeMap);
		setEditText(step4BillTitleET, "36", storeMap);
		setEditText(step4InsuredPhoneET, "44", storeMap);
		setEditText(step4InsuredMailET, "45", storeMap);
		// Key "36" decides the bill section: an empty title shows "不需要" and hides the title row,
		// anything else shows "需要" and the row, and keeps the title on confirm.
		if (storeMap.get("36").equals("")) {
			((TextView) findViewById(R.id.preview_is_bill_text)).setText("不需要");
			findViewById(R.id.step4_bill_title_lay).setVisibility(View.GONE);
		} else {
			isBill = true;
			((TextView) findViewById(R.id.preview_is_bill_text)).setText("需要");
			findViewById(R.id.step4_bill_title_lay).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Copies each field's trimmed text into storeMapTemp, so "  abc " is stored as "abc". Empty
	 * fields are stored as "", overwriting any earlier shared value on merge.
	 */
	private void step4Preview() {
		storeMapTemp.put("26", step4InsuredNameET.getText()
				.toString().trim());
		storeMapTemp.put("28", step4InsuredCardNumET.getText()
				.toString().trim());
		storeMapTemp.put("29", step4InsurerNameET.getText()
				.toString().trim());
		storeMapTemp.put("30", step4InsurerCardTypeET.getText()
				.toString().trim());
		storeMapTemp.put("31", step4InsurerNumET.getText()
				.toString().trim());
		storeMapTemp.put("32", step4ReciverNameET.getText()
				.toString().trim());
		storeMapTemp.put("33", step4ReciverPhoneET.getText()
				.toString().trim());
		storeMapTemp.put("34", step4ReciverAddressET
				.getText().toString().trim());
		storeMapTemp.put("35", step4ReciverCityET.getText()
				.toString().trim());
		// Without an invoice, "36" is forced to "" regardless of what the title field contains.
		if (isBill) {
			storeMapTemp.put("36", step4BillTitleET.getText()
					.toString().trim());
		} else {
			storeMapTemp.put("36", "");
		}
		storeMapTemp.put("44", step4InsuredPhoneET.getText()
				.toString().trim());
		storeMapTemp.put("45", step4InsuredMailET.getText()
				.toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.step4_card_type_lay:
			// Choosing an item writes it to storeMapTemp under "27" and shows it in
			// step4CardTypeTV.
			showDailog(new String[] { "身份证", "军官证" }, step4CardTypeTV, "27");
			break;
		
		
		default:
			break;
		}
	}

	/**
	 * @param strsName 要显示的文字
	 * @param displayTV 要显示到那个TextView上
	 * @param storeKey 需要存储的key
	 */
	private void showDailog(final String[] strsName, final TextView displayTV,
			final String storeKey) {
		// which is the tapped item's index into strsName. For example, index 1 with the card-type
		// list stores "军官证" under storeKey and sets it as displayTV's text. A new dialog is built
		// on every call and replaces the previous reference in selectDailog.
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeMapTemp.put(storeKey, strsName[which]);
						displayTV.setText(strsName[which]);
					}
				}).create();
		selectDailog.show();
	}
}
