/*
 * Shows the collected quote draft as four text summaries read from the shared storeMap, lets the
 * user reopen each section's editor, and submits the whole draft. onResume rebuilds every summary
 * from storeMap, so edits made in an editor appear on return. submit disables the button and sends
 * the INQUERY task. The worker-thread callbacks post to the handler, which returns to
 * LaunchActivity on success and re-enables the button on error.
 */
package com.ralvitor.bpal.auto;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.db.Store;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.InqueryInfo;

import org.json.JSONObject;

/**
 * Last page of the quote: shows the draft in AutoInsuranceQueryAct.storeMap in four parts, each
 * opening its Preview*Act editor, and submits it as an inquiry (task INQUERY) for the logged-in
 * user.
 */
public class PreviewOrderAct extends BaseActivity implements OnClickListener, IHttpCallback {
	private View sure;

	/**
	 * Callbacks arrive on a worker thread, so results are posted to this handler, which was
	 * created on the main thread and may touch views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				InqueryInfo info = (InqueryInfo) msg.obj;
				showToast("询价已提交，订单号：" + info.bp_order_id);
				Intent i = new Intent(PreviewOrderAct.this, LaunchActivity.class);
				// CLEAR_TOP with SINGLE_TOP reuses the existing LaunchActivity and closes the
				// quote screens above it, rather than stacking a new launcher screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(i);
				finish();
			} else if (msg.what == -1) {
				showToast((String) msg.obj);
				// Only the error path turns the button back on so the user can retry, because
				// success finishes the screen.
				sure.setEnabled(true);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_order);
		findViewById(R.id.back_id).setOnClickListener(this);
		findViewById(R.id.preview_base).setOnClickListener(this);
		findViewById(R.id.preview_car_infomation).setOnClickListener(this);
		findViewById(R.id.preview_insure_setting).setOnClickListener(this);
		findViewById(R.id.preview_insure_information).setOnClickListener(this);
		sure = findViewById(R.id.preview_sure);
		sure.setOnClickListener(this);
	}

	/** The editors change storeMap and finish, so the parts are shown again on every return. */
	@Override
	protected void onResume() {
		super.onResume();
		((TextView) findViewById(R.id.preview_base)).setText("基本信息"
				+ "\n行驶城市：" + Store.gets(this, "CityName", "")
				+ "\n保险公司：" + partyName(value("1"))
				+ "\n商业险起期：" + value("2")
				+ "\n交强险和车船税：" + ("1".equals(value("3")) ? "投保，起期 " + value("4") : "不投保"));
		((TextView) findViewById(R.id.preview_car_infomation)).setText("车辆信息"
				+ "\n车牌号：" + ("0".equals(value("7")) ? "新车未上牌" : value("6"))
				+ "\n注册登记年月：" + value("8")
				+ "\n车辆型号：" + value("9")
				+ "\n发动机号：" + value("10")
				+ "\n车架号：" + value("11"));
		((TextView) findViewById(R.id.preview_insure_setting)).setText("投保方案"
				+ "\n车辆损失险：" + yes("13")
				+ "\n第三者责任险：" + value("14")
				+ "\n全车盗抢险：" + yes("15")
				+ "\n司机座位险：" + value("16")
				+ "\n乘客座位险：" + value("17")
				+ "\n玻璃单独破碎险：" + value("18")
				+ "\n自燃损失险：" + yes("19")
				+ "\n车身划痕险：" + value("20")
				+ "\n不计免赔：" + yes("43"));
		((TextView) findViewById(R.id.preview_insure_information)).setText("投保人信息"
				+ "\n被保险人：" + value("26")
				+ "\n证件：" + value("27") + " " + value("28")
				+ "\n手机：" + value("44")
				+ "\n邮箱：" + value("45")
				+ "\n车主：" + value("29")
				+ "\n收单人：" + value("32") + " " + value("33")
				+ "\n收单地址：" + value("35") + " " + value("34")
				+ "\n发票抬头：" + ("".equals(value("36")) ? "不需要发票" : value("36")));
	}

	/**
	 * A missing key reads as "", so neither the summaries nor the submitted params ever contain
	 * "null".
	 */
	private String value(String key) {
		String s = AutoInsuranceQueryAct.storeMap.get(key);
		return s == null ? "" : s;
	}

	/**
	 * Only the exact string "1" counts as insured; a missing or any other value shows 不投保.
	 */
	private String yes(String key) {
		return "1".equals(value(key)) ? "投保" : "不投保";
	}

	/**
	 * Maps an insurer id to its name through LaunchActivity's parallel arrays; when they are not
	 * loaded or no id matches, the raw id is shown instead.
	 */
	private String partyName(String id) {
		if (LaunchActivity.partiesId != null) {
			for (int i = 0; i < LaunchActivity.partiesId.length; i++) {
				// Entries of partiesId must be non-null because equals is called on them, and
				// partiesName must be at least as long.
				if (LaunchActivity.partiesId[i].equals(id))
					return LaunchActivity.partiesName[i];
			}
		}
		return id;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_id:
			finish();
			break;
		case R.id.preview_base:
			startActivity(new Intent(this, PreviewBasicAct.class));
			break;
		case R.id.preview_car_infomation:
			startActivity(new Intent(this, PreviewCarAct.class));
			break;
		case R.id.preview_insure_setting:
			startActivity(new Intent(this, PreviewInsureSettingAct.class));
			break;
		case R.id.preview_insure_information:
			startActivity(new Intent(this, PreviewInsureInformationAct.class));
			break;
		case R.id.preview_sure:
			submit();
			break;
		}
	}

	private void submit() {
		// Disabled before sending so a second tap cannot submit the same draft twice.
		sure.setEnabled(false);
		// The substring below drops the first and last characters, the braces: {"1":"7"} becomes
		// "1":"7", and an empty map gives {} and so an empty string.
		String json = new JSONObject(AutoInsuranceQueryAct.storeMap).toString();
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.INQUERY);
		// insurer id, e-mail, insured name, the draft as a JSON body without its outer braces
		task.setParams(new String[] { value("1"), value("45"), value("26"),
				json.substring(1, json.length() - 1) });
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	@Override
	public void onGetData(Object[] data) {
		// Only the first parsed object is used; the handler casts it to InqueryInfo.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}
}
