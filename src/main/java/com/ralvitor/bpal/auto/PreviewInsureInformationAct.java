/*
 * Shows and edits the insured person, policy holder, delivery and invoice details of an order,
 * kept in a string map under keys 26 to 36, 44 and 45. Edits collect in storeMapTemp from the
 * card-type dialog, the invoice toggle and step4Preview. Confirming merges them into the static
 * AutoInsuranceQueryAct.storeMap before closing, while back discards them. With an "orderInfo"
 * extra the fields come from that order and the inputs are disabled. Without one they start from
 * the shared map and the invoice toggle is wired up.
 */
package com.ralvitor.bpal.auto;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.MyOrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 预览修改投保人信息
 */
public class PreviewInsureInformationAct extends BaseActivity implements OnClickListener {
	/**
	 * Non-null only when an order is passed in; then the screen is read-only.
	 */
	private MyOrderInfo info;

	private EditText step4InsuredNameET;// 被保险人姓名
	private TextView step4CardTypeTV;// 证件类型
	private EditText step4InsuredCardNumET;// 证件号码
	private EditText step4InsurerNameET;// 投保人名称
	private EditText step4InsurerCardTypeET;// 证件类型
	private EditText step4InsurerNumET;// 证件号码
	private EditText step4ReciverNameET;// 收件人名称
	private EditText step4ReciverPhoneET;// 手机号码
	private EditText step4ReciverAddressET;// 收件地址
	private EditText step4ReciverCityET;// 所在城市
	private EditText step4BillTitleET;// 发票抬头
	private EditText step4InsuredPhoneET;// 被保人手机号
	private EditText step4InsuredMailET;// 被保人电子邮箱

	/**
	 * Pending edits; the confirm button is the only place they are merged into the shared map.
	 */
	private Map<String, String> storeMapTemp = new HashMap<String, String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_insure_information);
		info = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
		initStep4View();
	}

	/**
	 * 第四步 投保人信息
	 */
	private void initStep4View() {
		step4InsuredPhoneET = (EditText) findViewById(R.id.step4_insured_phone_num); // 被保人手机号
		step4InsuredMailET = (EditText) findViewById(R.id.step4_insured_mail_num); // 被保险人电子邮箱
		step4InsuredNameET = (EditText) findViewById(R.id.step4_insured_name);// 被保险人姓名
		findViewById(R.id.step4_card_type_lay).setOnClickListener(this);// 证件类型
		step4CardTypeTV = (TextView) findViewById(R.id.step4_card_type_text);
		step4InsuredCardNumET = (EditText) findViewById(R.id.step4_insured_card_num);// 证件号码
		step4InsurerNameET = (EditText) findViewById(R.id.step4_insurer_name);// 投保人名称
		step4InsurerCardTypeET = (EditText) findViewById(R.id.step4_insurer_phone);// 证件类型
		step4InsurerNumET = (EditText) findViewById(R.id.step4_insurer_mail);// 证件号码
		step4ReciverNameET = (EditText) findViewById(R.id.step4_reciver_name);// 收件人名称
		step4ReciverPhoneET = (EditText) findViewById(R.id.step4_revicer_phone);// 手机号码
		step4ReciverAddressET = (EditText) findViewById(R.id.step4_reciver_address);// 收件地址
		step4ReciverCityET = (EditText) findViewById(R.id.step4_reciver_mail);// 所在城市
		step4BillTitleET = (EditText) findViewById(R.id.step4_bill_title);// 发票抬头
		// Values are gathered from the fields first, then merged; putAll overwrites only the keys
		// present in storeMapTemp.
		findViewById(R.id.preview_change_sure).setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				step4Preview(); // 填入信息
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
			initStep4Data(AutoInsuranceQueryAct.storeMap); // 初始的显示数据

			// Key "36" must be present in the shared map or equals throws NullPointerException. A
			// non-empty invoice title means an invoice was requested, so the toggle starts on and
			// the title row is shown.
			if (!AutoInsuranceQueryAct.storeMap.get("36").equals("")) {
				isBill = true;
				findViewById(R.id.preview_is_bill_text).setVisibility(View.VISIBLE);
				findViewById(R.id.preview_not_is_bill_text).setVisibility(View.GONE);
				findViewById(R.id.step4_bill_title_lay).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.preview_is_bill_text).setVisibility(View.GONE);
				findViewById(R.id.preview_not_is_bill_text).setVisibility(View.VISIBLE);
				findViewById(R.id.step4_bill_title_lay).setVisibility(View.GONE);
			}
			findViewById(R.id.preview_is_bill).setOnClickListener(new OnClickListener() {
				public void onClick(View v) { // 是否需要发票
					// Turning the invoice off clears "36" at once; turning it on leaves "36" to be
					// read from the title field on confirm.
					isBill = !isBill;
					if (isBill) {
						findViewById(R.id.preview_is_bill_text).setVisibility(View.VISIBLE);
						findViewById(R.id.preview_not_is_bill_text).setVisibility(View.GONE);
						findViewById(R.id.step4_bill_title_lay).setVisibility(View.VISIBLE);
					} else {
						findViewById(R.id.preview_is_bill_text).setVisibility(View.GONE);
						findViewById(R.id.preview_not_is_bill_text).setVisibility(View.VISIBLE);
						storeMapTemp.put("36", "");
						findViewById(R.id.step4_bill_title_lay).setVisibility(View.GONE);
					}
				}
			});
		} else {
			initDataAndlockItem();
		}
	}
	/**
	 * 初始数据，并锁住点击事件
	 */
	@SuppressWarnings("deprecation")
	private void initDataAndlockItem() {
		// Fills the fields first and then disables them; on this path no toggle listener is
		// attached and the invoice checkbox is disabled.
		initStep4Data(info.storeMap);
		step4InsuredPhoneET.setEnabled(false);// 被保人手机号
		step4InsuredMailET.setEnabled(false);// 被保人电子邮箱
		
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
		
		CheckBox checkBoxBill = (CheckBox) findViewById(R.id.preview_is_bill);
		checkBoxBill.setEnabled(false);
	}

	private void setEditText(EditText et, String key, Map<String, String> storeMap) {
		// Only a non-empty value overwrites the field, so the layout's text stays for missing or
		// empty keys.
		if (!TextUtils.isEmpty(storeMap.get(key)))
			et.setText(storeMap.get(key));
	}

	/**
	 * 获取的数据显示到指定的view上
	 */
	private void initStep4Data(Map<String, String> storeMap) {
		setEditText(step4InsuredNameET, "26", storeMap);

		// An empty card type falls back to the ID-card option and records it in storeMapTemp, so
		// confirming saves a card type even if the dialog is never opened.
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
		// Needs a non-null value under "36"; the invoice labels and title row follow whether that
		// value is empty.
		if (storeMap.get("36").equals("")) {
			findViewById(R.id.preview_is_bill_text).setVisibility(View.GONE);
			findViewById(R.id.preview_not_is_bill_text).setVisibility(View.VISIBLE);
			findViewById(R.id.step4_bill_title_lay).setVisibility(View.GONE);
		} else {
			findViewById(R.id.preview_is_bill_text).setVisibility(View.VISIBLE);
			findViewById(R.id.preview_not_is_bill_text).setVisibility(View.GONE);
			findViewById(R.id.step4_bill_title_lay).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 将编辑的信息存放到集合storeMapTemp中
	 */

	private void step4Preview() {
		// Key "27" is not read here. It reaches storeMapTemp only from the default in
		// initStep4Data or from the dialog, so an unchanged non-empty card type in the shared map
		// is left as it is.
		storeMapTemp.put("26", step4InsuredNameET.getText().toString().trim());
		storeMapTemp.put("28", step4InsuredCardNumET.getText().toString().trim());
		storeMapTemp.put("29", step4InsurerNameET.getText().toString().trim());
		storeMapTemp.put("30", step4InsurerCardTypeET.getText().toString().trim());
		storeMapTemp.put("31", step4InsurerNumET.getText().toString().trim());
		storeMapTemp.put("32", step4ReciverNameET.getText().toString().trim());
		storeMapTemp.put("33", step4ReciverPhoneET.getText().toString().trim());
		storeMapTemp.put("34", step4ReciverAddressET.getText().toString().trim());
		storeMapTemp.put("35", step4ReciverCityET.getText().toString().trim());
		// With the invoice off, any text left in the title field is discarded and "36" is saved
		// empty.
		if (isBill) {
			storeMapTemp.put("36", step4BillTitleET.getText().toString().trim());
		} else {
			storeMapTemp.put("36", "");
		}
		storeMapTemp.put("44", step4InsuredPhoneET.getText().toString().trim());
		storeMapTemp.put("45", step4InsuredMailET.getText().toString().trim());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.step4_card_type_lay: 
			// The chosen option is written under key "27" and shown in the card-type label.
			showDailog(new String[] { "身份证", "军官证" }, step4CardTypeTV, "27");
			break;
		default:
			break;
		}
	}

	private AlertDialog selectDailog;
	/**
	 * Invoice toggle state; it starts false, and in edit mode it is set true when key "36" is
	 * non-empty.
	 */
	private boolean isBill = false;

	/**
	 * Builds a plain list dialog; picking an item stores strsName[which] under storeKey and shows
	 * it in displayTV, but it reaches the shared map only on confirm.
	 */
	private void showDailog(final String[] strsName, final TextView displayTV, final String storeKey) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				storeMapTemp.put(storeKey, strsName[which]);
				displayTV.setText(strsName[which]);
			}
		}).create();
		selectDailog.show();
	}
}
