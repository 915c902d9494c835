/*
 * Runs a four-screen car insurance request form inside one activity, swapping layouts with
 * setContentView rather than starting new activities. Each screen takes its starting state from
 * the static storeMap, whose numeric string keys each hold one form answer. Toggles, pickers and
 * each screen's next button write the answers back, and step 4's preview then opens
 * PreviewOrderAct. Yes/no choices live both as boolean fields and as "1"/"0" map values, and each
 * screen's data loader calls performClick on a toggle whenever the stored value disagrees with the
 * freshly reset flag. City lists arrive asynchronously from CityManager and reach the screen
 * through mHandler, and the home button either keeps the map for a later visit or clears it.
 */
package com.ralvitor.bpal.auto;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.db.Store;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.BpalMasterDataInfo;
import com.ralvitor.http.info.MyOrderInfo;
import com.ralvitor.logic.CityListInfo;
import com.ralvitor.logic.CityManager;
import com.ralvitor.logic.IDataCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * Acts as the single click listener for the plain buttons and rows of all four layouts, with
 * onClick dispatching by view id; toggle rows instead get anonymous listeners that flip a flag and
 * several views together.
 */
public class AutoInsuranceQueryAct extends BaseActivity implements
		OnClickListener {

	private static String tag = "AutoInsuranceQueryAct";
	/**
	 * Holds every answer as a string under a numeric key: "1" company id, "2" and "4" start dates,
	 * "3" compulsory cover as "1"/"0", "5" city id, "6" to "11" vehicle data, "13" to "25" and
	 * "43" cover choices, and "26" to "36", "44", "45" people, delivery and invoice. Being static
	 * and public, it outlives this activity, so a later visit resumes from it. onCreate points it
	 * at an order's map when one is passed in.
	 */
	public static Map<String, String> storeMap = new HashMap<String, String>();
	/**
	 * Copied from LaunchActivity in onCreate, empty while the master data has not arrived.
	 */
	public static String[] partiesId;
	/**
	 * Parallel to partiesId: index i of both arrays describes one company, and getValue and the
	 * id-storing showDailog rely on that when they read both arrays at the same index.
	 */
	public static String[] partiesName;
	/**
	 * Static, and set only when a province is picked in step 1. Until then step 2 uses 上海, the
	 * only province offered.
	 */
	private static String province;
	/** 选择时间 */
	private DatePickerDialog datePickerDailog;
	/** 选择年月 */
	private DatePickerDialog datePickerDailogYM;
	private Context mContext;
	/**
	 * Reset to "" each time a date picker opens, and set to the formatted date when the user
	 * confirms.
	 */
	private String pickedDate = "";
	/**
	 * Set true whenever step 1 is built, to match its toggle view and the default "1" that
	 * initStep1Data writes to key "3". Building step 1 clicks the toggle only when the stored
	 * value disagrees with this flag.
	 */
	private boolean step1IsInsure = true;
	/**
	 * Set by initStep4View and cleared only when step4Preview succeeds; the home dialog's save
	 * button copies the step-4 fields into storeMap only while it is true.
	 */
	private boolean isStep4 = false;
	/**
	 * First holds the one-entry province dialog from createCityDialog, then, once a city list
	 * arrives, the city dialog built in mHandler.
	 */
	private Dialog cityDialog;
	private String[] cityId;
	private String[] cityName;
	private BpalMasterDataInfo info = null;

	private MyOrderInfo infoOrder;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An order passed in replaces the shared map reference, so every later write lands in the
		// order's own map; without one, whatever the static map already held is resumed.
		infoOrder = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
		if (infoOrder != null) {
			storeMap = infoOrder.storeMap;
		}
		mContext = this;
		// Null arrays from LaunchActivity become empty arrays, so the length checks in
		// initStep1Data and onClick can tell whether any company exists.
		partiesId = LaunchActivity.partiesId == null ? new String[0] : LaunchActivity.partiesId;
		partiesName = LaunchActivity.partiesName == null ? new String[0] : LaunchActivity.partiesName;
		// The wizard always opens at step 1, whatever keys the map already holds.
		step1();
	}

	/**
	 * 第一步：加载视图
	 */
	private void step1() {
		// Replacing the content view discards the previous step's views, so the init method that
		// follows binds every view field and listener again.
		setContentView(R.layout.insurance_search_step1);
		initStep1View();
	}

	// step1
	private TextView step1CompanyTV;
	private TextView step1BussinessStratTV;
	private TextView step1InsureStartTV;
	private TextView step1CityTV;
	private String step1CityId = "";
	private String step1CityName = "";

	/**
	 * 初始化第一步的视图
	 */
	private void initStep1View() {
		// Reset to match the freshly inflated layout, which shows compulsory cover as chosen; a
		// value left from an earlier visit to step 1 would otherwise make initStep1Data's
		// performClick go the wrong way.
		step1IsInsure = true;
		final LinearLayout insure_start = (LinearLayout) findViewById(R.id.step1_insure_start);
		step1CompanyTV = (TextView) findViewById(R.id.step1_compay_display);
		step1BussinessStratTV = (TextView) findViewById(R.id.step1_bussiness_start_display);
		step1InsureStartTV = (TextView) findViewById(R.id.step1_insure_start_display);
		// 保险公司
		findViewById(R.id.step1_company).setOnClickListener(this);
		// 商业险起期
		findViewById(R.id.step1_bussiness_start).setOnClickListener(this);
		// 是否投交强险
		findViewById(R.id.step1_is_insure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Each click flips the flag and writes "3" to match. Turning compulsory
						// cover off also hides the start row and empties its text, and
						// step1NextButton demands that text only while "3" is "1".
						step1IsInsure = !step1IsInsure;
						if (step1IsInsure) {
							storeMap.put("3", "1");
							findViewById(R.id.step1_insure_text).setVisibility(
									View.VISIBLE);
							findViewById(R.id.step1_not_insure_text)
									.setVisibility(View.GONE);
							insure_start.setVisibility(View.VISIBLE);
						} else {
							storeMap.put("3", "0");
							findViewById(R.id.step1_insure_text).setVisibility(
									View.GONE);
							findViewById(R.id.step1_not_insure_text)
									.setVisibility(View.VISIBLE);
							insure_start.setVisibility(View.GONE);
							step1InsureStartTV.setText("");
						}
					}
				});
		// 交强险起期
		findViewById(R.id.step1_insure_start).setOnClickListener(this);
		findViewById(R.id.step1_next).setOnClickListener(this);
		findViewById(R.id.home_id).setOnClickListener(this);
		// 省 市
		findViewById(R.id.step1_city).setOnClickListener(this);
		step1CityTV = (TextView) findViewById(R.id.step1_city_name);
		step1CityName = step1CityTV.getText().toString();
		initStep1Data();
	}

	/**
	 * 说明：按 storeMap 中保存的 id 查找对应的名称
	 * 
	 * @return String
	 */
	private String getValue(String key, String[] ids, String[] names) {
		// Looks up the value stored under key in ids and returns the name at the same index, or ""
		// when the key is missing or matches nothing; a missing key gives null, which equals()
		// never matches. The loop does not stop at a hit, so with duplicate ids the last one wins.
		// names must be at least as long as ids.
		String name = "";
		for (int i = 0; i < ids.length; i++) {
			if (ids[i].equals(storeMap.get(key))) {
				name = names[i];
			}
		}
		return name;
	}

	/**
	 * 初始化第一步的数据
	 */
	private void initStep1Data() {
		// 未选择时默认为第一个保险公司
		if (!TextUtils.isEmpty(storeMap.get("1"))) {
			// With "1" holding partiesId[2], the label becomes partiesName[2]; an id no longer in
			// the list leaves the label empty.
			step1CompanyTV.setText(getValue("1", partiesId, partiesName));
		} else {
			// With no stored company, the first one is both shown and written to "1", so a user
			// who never opens the picker still has a company id saved; with no companies, "1"
			// stays unset.
			if (partiesName.length != 0) {
				step1CompanyTV.setText(partiesName[0]);
				storeMap.put("1", partiesId[0]);
			} else {
				step1CompanyTV.setText("");
			}
		}

		if (!TextUtils.isEmpty(storeMap.get("2"))) {
			step1BussinessStratTV.setText(storeMap.get("2"));
		} else {
			step1BussinessStratTV.setText("");
		}

		// A stored "1" leaves the layout as built. Any other non-empty value clicks the toggle
		// once, which flips step1IsInsure from true to false, writes "0" and hides the start date
		// row. A missing key defaults to "1".
		if (!TextUtils.isEmpty(storeMap.get("3"))) {
			if ("1".equals(storeMap.get("3"))) {
			} else if (step1IsInsure) {
				findViewById(R.id.step1_is_insure).performClick();
			}
		} else {
			storeMap.put("3", "1");
		}

		if (!TextUtils.isEmpty(storeMap.get("4"))) {
			step1InsureStartTV.setText(storeMap.get("4"));
		} else {
			step1InsureStartTV.setText("");
		}

		if (!TextUtils.isEmpty(storeMap.get("5"))) {
			// The label comes from the "CityName" value kept through Store when a city was picked,
			// not from the id in "5".
			step1CityTV.setText(Store.gets(mContext, "CityName", ""));
		}
	}

	/**
	 * 说明：第一步下一步的事件处理
	 * 
	 * @return void
	 */
	private void step1NextButton() {
		// Checks run in order and only the first failure is shown, leaving the user on step 1.
		// Nothing is written here because the pickers and the toggle have already stored keys "2"
		// to "5". "3" cannot be null at this point, since initStep1Data always sets it.
		if (TextUtils.isEmpty(step1CityTV.getText())) {
			Toast.makeText(this, "请选择车辆行驶城市", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step1BussinessStratTV.getText())) {
			Toast.makeText(this, "商业保险起期不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step1InsureStartTV.getText())
				&& storeMap.get("3").equals("1")) {
			Toast.makeText(this, "交强险和车船税起期不能为空", Toast.LENGTH_SHORT).show();
		} else {
			step2();
		}
	}

	/**
	 * 第二步：加载视图
	 */
	private void step2() {
		setContentView(R.layout.insurance_search_step2);
		initStep2View();
	}

	// step2
	private EditText step2CarNumET;
	private TextView step2CarRegistStartTV;
	private TextView step2CarTypeTV;
	private TextView step2CarEngineTV;
	private TextView step2CarFrameTV;
	private boolean step2IsNewCar = false;

	/**
	 * 初始化第二部部分的视图
	 */
	private void initStep2View() {
		findViewById(R.id.home_id).setOnClickListener(this);
		TextView shortcity = (TextView) findViewById(R.id.city_short);
		// province stays null until a province is picked in step 1, so the label in front of the
		// plate input falls back to the short name of 上海.
		shortcity.setText(CityManager.getCityShortName(province == null ? "上海" : province) + ": ");
		final LinearLayout carnum_lin = (LinearLayout) findViewById(R.id.step_carnum_lin);// 车牌号
		step2CarNumET = (EditText) findViewById(R.id.step2_car_num);
		step2CarRegistStartTV = (TextView) findViewById(R.id.step2_car_regist_start_tv);
		step2CarTypeTV = (TextView) findViewById(R.id.step2_car_type_tv);
		step2CarEngineTV = (TextView) findViewById(R.id.step2_car_engine_tv);
		step2CarFrameTV = (TextView) findViewById(R.id.step2_car_frame_tv);
		// The view starts as "not new"; initStep2Data clicks the toggle for a stored "0" (new car)
		// once the listener below is attached. "7" defaults to "1", a car with a plate.
		step2IsNewCar = false;
		if (storeMap.get("7") == null) {
			storeMap.put("7", "1");
		}
		findViewById(R.id.step2_is_new).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						step2IsNewCar = !step2IsNewCar;
						if (step2IsNewCar) {
							// A new car is "0" in "7", and the plate input is hidden.
							storeMap.put("7", "0");
							findViewById(R.id.step2_new_text).setVisibility(
									View.VISIBLE);
							findViewById(R.id.step2_not_new_text)
									.setVisibility(View.GONE);
							carnum_lin.setVisibility(View.GONE);
						} else {
							storeMap.put("7", "1");
							findViewById(R.id.step2_new_text).setVisibility(
									View.GONE);
							findViewById(R.id.step2_not_new_text)
									.setVisibility(View.VISIBLE);
							carnum_lin.setVisibility(View.VISIBLE);
						}
					}
				});

		findViewById(R.id.step2_car_regist_date_lay).setOnClickListener(this);
		findViewById(R.id.step2_car_type_lay).setOnClickListener(this);
		findViewById(R.id.step2_car_engine_lay).setOnClickListener(this);
		findViewById(R.id.step2_car_frame_lay).setOnClickListener(this);
		findViewById(R.id.step2_up).setOnClickListener(this);
		findViewById(R.id.step2_down).setOnClickListener(this);
		initStep2Data();
	}

	/**
	 * The field is chosen by resultCode 8 to 11, not by the request code, and its text is the
	 * "result" extra. Only the views change here; step2NextButton later copies them into "8" to
	 * "11". When data is null nothing changes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data == null) {
			return;
		}
		String result = data.getStringExtra("result");
		if (resultCode == 8) {
			step2CarRegistStartTV.setText(result);
		} else if (resultCode == 9) {
			step2CarTypeTV.setText(result);
		} else if (resultCode == 10) {
			step2CarEngineTV.setText(result);
		} else if (resultCode == 11) {
			step2CarFrameTV.setText(result);
		}
	}

	/**
	 * 初始化第二部部分的视图上的数据
	 */
	private void initStep2Data() {

		// The flag has just been reset to false, so a stored plate is always restored here. This
		// runs before the toggle click below, so the plate stays in the hidden field for a new
		// car.
		if (!TextUtils.isEmpty(storeMap.get("6"))) {
			if (!step2IsNewCar) {
				step2CarNumET.setText(storeMap.get("6"));
			}
		}

		// Clicks the new-car toggle while the flag is false, so a stored "0" turns the flag true.
		if ("0".equals(storeMap.get("7"))) {
			if (!step2IsNewCar) {
				findViewById(R.id.step2_is_new).performClick();
			}
		} else {
			// Any value other than "0", including none, is normalized to "1", a car with a plate.
			storeMap.put("7", "1");
		}

		if (!TextUtils.isEmpty(storeMap.get("8"))) {
			step2CarRegistStartTV.setText(storeMap.get("8"));
		}

		if (!TextUtils.isEmpty(storeMap.get("9"))) {
			step2CarTypeTV.setText(storeMap.get("9"));
		}

		if (!TextUtils.isEmpty(storeMap.get("10"))) {
			step2CarEngineTV.setText(storeMap.get("10"));
		}

		if (!TextUtils.isEmpty(storeMap.get("11"))) {
			step2CarFrameTV.setText(storeMap.get("11"));
		}
	}

	/**
	 * 说明：第二步下一步的事件处理
	 * 
	 * @return void
	 */
	private void step2NextButton() {
		// The plate is required only for a car that is not new. On success the trimmed texts are
		// written to "6" and "8" to "11" before step 3 is built; for a new car, "6" keeps whatever
		// it held.
		if (TextUtils.isEmpty(step2CarNumET.getText()) && !step2IsNewCar) {
			Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step2CarRegistStartTV.getText())) {
			Toast.makeText(this, "车辆注册登记年月不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step2CarTypeTV.getText())) {
			Toast.makeText(this, "车辆型号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step2CarEngineTV.getText())) {
			Toast.makeText(this, "发动机号不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step2CarFrameTV.getText())) {
			Toast.makeText(this, "车架号不能为空", Toast.LENGTH_SHORT).show();
		} else {
			if (!step2IsNewCar) {
				storeMap.put("6", step2CarNumET.getText().toString().trim());
			}
			storeMap.put("8", step2CarRegistStartTV.getText().toString().trim());
			storeMap.put("9", step2CarTypeTV.getText().toString().trim());
			storeMap.put("10", step2CarEngineTV.getText().toString().trim());
			storeMap.put("11", step2CarFrameTV.getText().toString().trim());
			step3();
		}
	}

	/**
	 * 说明：第二步上一步的事件处理
	 * 
	 * @return void
	 */
	private void step2UpButton() {
		// Going back rebuilds step 1 from storeMap; text typed or returned on this screen is not
		// kept, since only step2NextButton writes it.
		step1();
	}

	/**
	 * 第三步：加载视图
	 */
	private void step3() {
		setContentView(R.layout.insurance_search_step3);
		initStep3View();
	}

	// step3
	private TextView step3ThirdInsureTV;
	private TextView step3DriverSeatInsureTV;
	private TextView step3PassengerSeatInsureTV;
	private TextView step3GalssBrokenInsureTV;
	private TextView step3CarScratchTV;
	/**
	 * Mirror the excess toggles: isExcessInsure follows "43", and the five flags below follow "21"
	 * to "25" in the order declared.
	 */
	private boolean isExcessInsure = false;
	private boolean isCarLoss2 = false;
	private boolean isThirdInsure2 = false;
	private boolean isCarStealedInsure2 = false;
	private boolean isCarPeopleInsure2 = false;
	private boolean isIgnitInsure2 = false;

	/**
	 * 初始化第三部部分的视图
	 */
	private void initStep3View() {
		// The toggles start as the layout shows them each time step 3 is built.
		isCarlossInsure = isCarStealedInsure = isIgniteInsure = true;
		// The excess panel and its five toggles start off in the layout, so their flags start
		// false; initStep3Data then clicks on those stored as "1".
		isExcessInsure = isCarLoss2 = isThirdInsure2 = isCarStealedInsure2 = isCarPeopleInsure2 = isIgnitInsure2 = false;
		// 车损险
		findViewById(R.id.home_id).setOnClickListener(this);
		findViewById(R.id.step3_is_carloss_insure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turning car-damage cover off also clears its excess key "21" and toggle,
						// since excess without the base cover is not kept.
						isCarlossInsure = !isCarlossInsure;
						if (isCarlossInsure) {
							storeMap.put("13", "1");
							findViewById(R.id.step3_carloss_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_carloss_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_is_carloss_insure2_lay)
									.setVisibility(View.VISIBLE);
						} else {
							storeMap.put("13", "0");
							findViewById(R.id.step3_carloss_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_carloss_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_is_carloss_insure2_lay)
									.setVisibility(View.GONE);
							storeMap.put("21", "0");
							// The click is made only while the flag is on, because a click flips
							// it and would otherwise turn the excess toggle on.
							if (isCarLoss2) {
								findViewById(R.id.step3_is_carloss_insure2).performClick();
							}
						}
					}
				});
		// 三者险
		findViewById(R.id.step3_third_insure_lay).setOnClickListener(this);
		// 盗抢险
		findViewById(R.id.step3_is_carstealed_insure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Turning theft cover off also clears its excess key "23" and toggle.
						isCarStealedInsure = !isCarStealedInsure;
						if (isCarStealedInsure) {
							storeMap.put("15", "1");
							findViewById(R.id.step3_carstealed_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_carstealed_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_is_carstealed_insure2_lay)
									.setVisibility(View.VISIBLE);
						} else {
							storeMap.put("15", "0");
							findViewById(R.id.step3_carstealed_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_carstealed_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_is_carstealed_insure2_lay)
									.setVisibility(View.GONE);
							storeMap.put("23", "0");
							if (isCarStealedInsure2) {
								findViewById(R.id.step3_is_carstealed_insure2).performClick();
							}
						}
					}
				});
		// 司机座位险
		findViewById(R.id.step3_driverseat_insure_lay).setOnClickListener(this);
		// 乘客座位险
		findViewById(R.id.step3_passengerseat_insure_lay).setOnClickListener(
				this);
		// 玻璃项险
		findViewById(R.id.step3_galssbroken_insure_lay).setOnClickListener(
				this);
		// 自燃险
		findViewById(R.id.step3_is_ignite_insure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isIgnite copies this flag so that changeIgnite_Carscratch can decide,
						// together with the scratch cover, whether the shared excess row for "25"
						// stays visible.
						isIgniteInsure = !isIgniteInsure;
						if (isIgniteInsure) {
							storeMap.put("19", "1");
							findViewById(R.id.step3_ignite_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_ignite_insure_text)
									.setVisibility(View.GONE);
							isIgnite = true;
							changeIgnite_Carscratch(isIgnite, isCarscratch);
						} else {
							storeMap.put("19", "0");
							findViewById(R.id.step3_ignite_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_ignite_insure_text)
									.setVisibility(View.VISIBLE);
							isIgnite = false;
							changeIgnite_Carscratch(isIgnite, isCarscratch);
						}
					}
				});
		// 车身划痕险
		findViewById(R.id.step3_carscratch_lay).setOnClickListener(this);
		// 不计免赔
		findViewById(R.id.step3_is_excess_insure).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isExcessInsure = !isExcessInsure;
						if (isExcessInsure) {
							// "43" follows the toggle, so the panel shows again when step 3 is
							// rebuilt; step3NextButton also sets it to "1" if one of 21 to 25 is.
							storeMap.put("43", "1");
							findViewById(R.id.step3_excess_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_excess_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_excess_control)
									.setVisibility(View.VISIBLE);
							// Reloading step 3 data puts any "1" stored under "21" to "25" back
							// onto the toggles just shown. It does not click the excess toggle
							// again, because "43" is now "1".
							initStep3Data();
						} else {
							storeMap.put("43", "0");
							// 车损险不计免赔
							storeMap.put("21", "0");
							// 三者险不计免赔
							storeMap.put("22", "0");
							// 盗抢险不计免赔
							storeMap.put("23", "0");
							// 乘客座位险不计免赔
							storeMap.put("24", "0");
							// 自燃险不计免赔
							storeMap.put("25", "0");
							// The excess toggles go off with their keys.
							if (isCarLoss2) {
								findViewById(R.id.step3_is_carloss_insure2).performClick();
							}
							if (isThirdInsure2) {
								findViewById(R.id.step3_third_insure2).performClick();
							}
							if (isCarStealedInsure2) {
								findViewById(R.id.step3_is_carstealed_insure2).performClick();
							}
							if (isCarPeopleInsure2) {
								findViewById(R.id.step3_is_carpeople_insure2).performClick();
							}
							if (isIgnitInsure2) {
								findViewById(R.id.step3_is_ignite_insure2).performClick();
							}
							findViewById(R.id.step3_excess_insure_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_excess_insure_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_excess_control)
									.setVisibility(View.GONE);
						}
					}
				});
		// Each of the five excess toggles below flips its flag and writes "1" or "0" to one key
		// from "21" to "25". The cover toggles, cover pickers and the main excess toggle switch
		// them off by clicking, and only while their flag is true.
		findViewById(R.id.step3_is_carloss_insure2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isCarLoss2 = !isCarLoss2;
						if (isCarLoss2) {
							storeMap.put("21", "1");
							findViewById(R.id.step3_carloss_insure_text2)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_carloss_insure_text2)
									.setVisibility(View.GONE);
						} else {
							storeMap.put("21", "0");
							findViewById(R.id.step3_carloss_insure_text2)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_carloss_insure_text2)
									.setVisibility(View.VISIBLE);
						}
					}
				});
		findViewById(R.id.step3_third_insure2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isThirdInsure2 = !isThirdInsure2;
						if (isThirdInsure2) {
							storeMap.put("22", "1");
							findViewById(R.id.step3_third_insure_text2)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_third_insure_text2)
									.setVisibility(View.GONE);
						} else {
							storeMap.put("22", "0");
							findViewById(R.id.step3_third_insure_text2)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_third_insure_text2)
									.setVisibility(View.VISIBLE);
						}
					}
				});
		findViewById(R.id.step3_is_carstealed_insure2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isCarStealedInsure2 = !isCarStealedInsure2;
						if (isCarStealedInsure2) {
							storeMap.put("23", "1");
							findViewById(R.id.step3_carstealed_insure_text2)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_carstealed_insure_text2)
									.setVisibility(View.GONE);
						} else {
							storeMap.put("23", "0");
							findViewById(R.id.step3_carstealed_insure_text2)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_carstealed_insure_text2)
									.setVisibility(View.VISIBLE);
						}
					}
				});
		findViewById(R.id.step3_is_carpeople_insure2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isCarPeopleInsure2 = !isCarPeopleInsure2;
						if (isCarPeopleInsure2) {
							storeMap.put("24", "1");
							findViewById(R.id.step3_carpeople_insure_text2)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_carpeople_insure_text2)
									.setVisibility(View.GONE);
						} else {
							storeMap.put("24", "0");
							findViewById(R.id.step3_carpeople_insure_text2)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_carpeople_insure_text2)
									.setVisibility(View.VISIBLE);
						}
					}
				});
		findViewById(R.id.step3_is_ignite_insure2).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						isIgnitInsure2 = !isIgnitInsure2;
						if (isIgnitInsure2) {
							storeMap.put("25", "1");
							findViewById(R.id.step3_ignite_insure_text2)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step3_not_ignite_insure_text2)
									.setVisibility(View.GONE);
						} else {
							storeMap.put("25", "0");
							findViewById(R.id.step3_ignite_insure_text2)
									.setVisibility(View.GONE);
							findViewById(R.id.step3_not_ignite_insure_text2)
									.setVisibility(View.VISIBLE);
						}
					}
				});
		step3ThirdInsureTV = (TextView) findViewById(R.id.step3_third_insure_text);
		step3DriverSeatInsureTV = (TextView) findViewById(R.id.step3_driverseat_insure_text);
		step3PassengerSeatInsureTV = (TextView) findViewById(R.id.step3_passengerseat_insure_text);
		step3GalssBrokenInsureTV = (TextView) findViewById(R.id.step3_galssbroken_insure_text);
		step3CarScratchTV = (TextView) findViewById(R.id.step3_carscratch_text);
		findViewById(R.id.step3_next).setOnClickListener(this);
		findViewById(R.id.step3_up).setOnClickListener(this);
		initStep3Data();
	}

	private boolean isDriverseat = false;
	private boolean isPassengerseat = false;
	private boolean isIgnite = true;
	private boolean isCarscratch = false;

	/**
	 * Shows the excess row for people in the car while either seat cover is chosen. When both seat
	 * covers are "不投保", the row is hidden, "24" is reset to "0" and its toggle is clicked off if
	 * it was on. The parameters shadow the fields of the same names, so callers pass the fields
	 * in.
	 */
	private void changeCarpeopleStep(boolean isDriverseat,
			boolean isPassengerseat) {
		if (isDriverseat || isPassengerseat) {
			findViewById(R.id.step3_is_carpeople_insure2_lay).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.step3_is_carpeople_insure2_lay).setVisibility(
					View.GONE);
			storeMap.put("24", "0");
			if (isCarPeopleInsure2) {
				findViewById(R.id.step3_is_carpeople_insure2).performClick();
			}
		}
	}

	/* 控制车身划痕险和自燃险数据 */
	private void changeIgnite_Carscratch(boolean isIgnite,
			boolean isCarscratch) {
		// Example: self-ignition turned off while scratch is still "不投保" hides the shared row,
		// writes "0" to "25" and clicks its toggle off if it was on. Either cover alone keeps the
		// row visible.
		if (isIgnite || isCarscratch) {
			findViewById(R.id.step3_is_ignite_insure2_lay).setVisibility(
					View.VISIBLE);
		} else {
			findViewById(R.id.step3_is_ignite_insure2_lay).setVisibility(
					View.GONE);
			storeMap.put("25", "0");
			if (isIgnitInsure2) {
				findViewById(R.id.step3_is_ignite_insure2).performClick();
			}
		}
	}

	/**
	 * 初始化第三部部分的数据
	 */
	private void initStep3Data() {
		// Runs when step 3 is built, and again from the excess toggle and the cover pickers while
		// excess is on. Each yes/no key follows one rule: "1" keeps the toggle as built, any other
		// value clicks it off once while the flag is still true, and a missing key is written as
		// "1". On a second run the flags already match, so it clicks nothing more.
		if (!TextUtils.isEmpty(storeMap.get("13"))) {
			if ("1".equals(storeMap.get("13"))) {
			} else if (isCarlossInsure) {
				findViewById(R.id.step3_is_carloss_insure).performClick();
			}
		} else {
			storeMap.put("13", "1");
		}
		if (!TextUtils.isEmpty(storeMap.get("14"))) {
			step3ThirdInsureTV.setText(storeMap.get("14"));
		} else {
			// The picker-backed keys "14", "16", "17", "18" and "20" default to a label, "20万"
			// here and "不投保" for the rest, and the label itself is stored, so none of them is
			// empty once step 3 has been built.
			step3ThirdInsureTV.setText("20万");
			storeMap.put("14", step3ThirdInsureTV.getText().toString());
		}
		if (!TextUtils.isEmpty(storeMap.get("15"))) {
			if ("1".equals(storeMap.get("15"))) {
			} else if (isCarStealedInsure) {
				findViewById(R.id.step3_is_carstealed_insure).performClick();
			}
		} else {
			storeMap.put("15", "1");
		}
		if (!TextUtils.isEmpty(storeMap.get("16"))) {
			step3DriverSeatInsureTV.setText(storeMap.get("16"));
		} else {
			step3DriverSeatInsureTV.setText("不投保");
			storeMap.put("16", step3DriverSeatInsureTV.getText().toString());
		}
		if (!TextUtils.isEmpty(storeMap.get("17"))) {
			step3PassengerSeatInsureTV.setText(storeMap.get("17"));
		} else {
			step3PassengerSeatInsureTV.setText("不投保");
			storeMap.put("17", step3PassengerSeatInsureTV.getText().toString());
		}

		if (!TextUtils.isEmpty(storeMap.get("18"))) {
			step3GalssBrokenInsureTV.setText(storeMap.get("18"));
		} else {
			step3GalssBrokenInsureTV.setText("不投保");
			storeMap.put("18", step3GalssBrokenInsureTV.getText().toString());
		}
		// The stored scratch choice decides with self-ignition whether the shared excess row shows.
		isCarscratch = !TextUtils.isEmpty(storeMap.get("20")) && !"不投保".equals(storeMap.get("20"));
		// isCarscratch has to be set before this block, because clicking self-ignition off calls
		// changeIgnite_Carscratch with it.
		if (!TextUtils.isEmpty(storeMap.get("19"))) {
			if ("1".equals(storeMap.get("19"))) {
			} else if (isIgniteInsure) {
				findViewById(R.id.step3_is_ignite_insure).performClick();
			}
		} else {
			storeMap.put("19", "1");
		}
		if (!TextUtils.isEmpty(storeMap.get("20"))) {
			step3CarScratchTV.setText(storeMap.get("20"));
		} else {
			step3CarScratchTV.setText("不投保");
			storeMap.put("20", step3CarScratchTV.getText().toString());
		}

		if (!TextUtils.isEmpty(storeMap.get("43"))) {
			if ("0".equals(storeMap.get("43"))) {
			} else if (!isExcessInsure) {
				// Clicking the excess toggle on calls initStep3Data again from inside this call;
				// that nested run finds "43" as "1" with the flag true, so it does not click
				// again.
				findViewById(R.id.step3_is_excess_insure).performClick();
			}
		} else {
			storeMap.put("43", "0");
		}

		// Each of the excess keys 21 to 25 defaults to "0" so step3NextButton and the preview
		// always see a value; a stored "1" turns its toggle on, and only when it is off.
		if (TextUtils.isEmpty(storeMap.get("21"))) {
			storeMap.put("21", "0");
		} else if ("1".equals(storeMap.get("21")) && !isCarLoss2) {
			findViewById(R.id.step3_is_carloss_insure2).performClick();
		}
		if (TextUtils.isEmpty(storeMap.get("22"))) {
			storeMap.put("22", "0");
		} else if ("1".equals(storeMap.get("22")) && !isThirdInsure2) {
			findViewById(R.id.step3_third_insure2).performClick();
		}
		if (TextUtils.isEmpty(storeMap.get("23"))) {
			storeMap.put("23", "0");
		} else if ("1".equals(storeMap.get("23")) && !isCarStealedInsure2) {
			findViewById(R.id.step3_is_carstealed_insure2).performClick();
		}
		if (TextUtils.isEmpty(storeMap.get("24"))) {
			storeMap.put("24", "0");
		} else if ("1".equals(storeMap.get("24")) && !isCarPeopleInsure2) {
			findViewById(R.id.step3_is_carpeople_insure2).performClick();
		}
		if (TextUtils.isEmpty(storeMap.get("25"))) {
			storeMap.put("25", "0");
		} else if ("1".equals(storeMap.get("25")) && !isIgnitInsure2) {
			findViewById(R.id.step3_is_ignite_insure2).performClick();
		}
		// Re-applies the visibility of the excess row for people in the car from the stored seat
		// covers.
		isDriverseat = !"不投保".equals(storeMap.get("16"));
		isPassengerseat = !"不投保".equals(storeMap.get("17"));
		changeCarpeopleStep(isDriverseat, isPassengerseat);
	}

	/**
	 * 说明：第三步下一步的事件处理
	 * 
	 * @return void
	 */
	private void step3NextButton() {
		// "43" becomes "1" if any single excess choice is "1"; otherwise it keeps the value set by
		// the toggle or default.
		if ("1".equals(storeMap.get("21"))) {
			storeMap.put("43", "1");
		}
		if ("1".equals(storeMap.get("22"))) {
			storeMap.put("43", "1");
		}
		if ("1".equals(storeMap.get("23"))) {
			storeMap.put("43", "1");
		}
		if ("1".equals(storeMap.get("24"))) {
			storeMap.put("43", "1");
		}
		if ("1".equals(storeMap.get("25"))) {
			storeMap.put("43", "1");
		}
		// Step 3 has no required fields, because its listeners and pickers have already written
		// keys "13" to "25" and "43".
		step4();
	}

	/**
	 * 说明：第三步上一步的事件处理
	 * 
	 * @return void
	 */
	private void step3UpButton() {
		// Going back rebuilds step 2 from storeMap; the step-3 choices are already stored, so they
		// return when step 3 is next built.
		step2();
	}

	/**
	 * 第四步：加载视图
	 */
	private void step4() {
		setContentView(R.layout.insurance_search_step4);
		initStep4View();
	}

	// step4
	private EditText step4InsuredMailET;
	private EditText step4InsuredPhoneET;
	private boolean isBill = false;
	private EditText step4InsuredNameET;
	private EditText step4InsuredCardNumET;
	private EditText step4InsurerNameET;
	private EditText step4InsurerNumET;
	private EditText step4ReciverNameET;
	private EditText step4ReciverPhoneET;
	private EditText step4ReciverAddressET;
	private EditText step4BillTitleET;
	private TextView step4CardTypeTV;
	private TextView step4InsurerCardTypeTV;
	private TextView step4ReciverCityTV;
	private CheckBox step4InsureCheckBox;
	private CheckBox step4ReceiveCheckBox;

	/**
	 * 初始化第四部部分的视图
	 */
	private void initStep4View() {
		isStep4 = true;
		// Matches the layout, where no invoice is asked for; initStep4Data clicks the toggle once
		// when a title is stored.
		isBill = false;
		findViewById(R.id.home_id).setOnClickListener(this);
		step4InsuredNameET = (EditText) findViewById(R.id.step4_insured_name);
		findViewById(R.id.step4_card_type_lay).setOnClickListener(this);
		step4CardTypeTV = (TextView) findViewById(R.id.step4_card_type_text);
		step4InsuredCardNumET = (EditText) findViewById(R.id.step4_insured_card_num);
		step4InsuredPhoneET = (EditText) findViewById(R.id.step4_insured_phone_num);
		step4InsuredMailET = (EditText) findViewById(R.id.step4_insured_mail_num);
		step4InsureCheckBox = (CheckBox) findViewById(R.id.insurecheck);
		// Checking the box copies the insured name, card type and number into the owner fields;
		// the fields it uses are bound below, before a user can check it. Unchecking leaves the
		// copied text in place.
		step4InsureCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							step4InsurerNameET.setText(step4InsuredNameET
									.getText().toString());
							step4InsurerCardTypeTV.setText(step4CardTypeTV.getText());
							step4InsurerNumET.setText(step4InsuredCardNumET
									.getText().toString());
						}
					}
				});
		step4InsurerNameET = (EditText) findViewById(R.id.step4_insurer_name);
		findViewById(R.id.step4_insurer_type_lay).setOnClickListener(this);
		step4InsurerCardTypeTV = (TextView) findViewById(R.id.step4_insurer_type_text);
		step4InsurerNumET = (EditText) findViewById(R.id.step4_insurer_mail);
		step4ReceiveCheckBox = (CheckBox) findViewById(R.id.recivercheck);
		// Checking copies the insured name and phone into the receiver fields, along with the city
		// kept through Store as "CityName" when step 1's city was picked.
		step4ReceiveCheckBox
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (isChecked) {
							step4ReciverNameET.setText(step4InsuredNameET
									.getText().toString());
							step4ReciverPhoneET
									.setText(step4InsuredPhoneET.getText()
											.toString());
							step4ReciverCityTV.setText(Store.gets(
									AutoInsuranceQueryAct.this, "CityName", ""));
						}
					}
				});
		step4ReciverNameET = (EditText) findViewById(R.id.step4_reciver_name);
		step4ReciverPhoneET = (EditText) findViewById(R.id.step4_revicer_phone);
		step4ReciverAddressET = (EditText) findViewById(R.id.step4_reciver_address);
		findViewById(R.id.step4_reciver_city_lay).setOnClickListener(this);
		step4ReciverCityTV = (TextView) findViewById(R.id.step4_reciver_mail);
		findViewById(R.id.step4_is_bill).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// isBill decides whether step4Preview demands an invoice title and whether
						// "36" receives that title or "".
						isBill = !isBill;
						if (isBill) {
							findViewById(R.id.step4_is_bill_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step4_not_is_bill_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step4_bill_title_lay)
									.setVisibility(View.VISIBLE);
						} else {
							findViewById(R.id.step4_not_is_bill_text)
									.setVisibility(View.VISIBLE);
							findViewById(R.id.step4_is_bill_text)
									.setVisibility(View.GONE);
							findViewById(R.id.step4_bill_title_lay)
									.setVisibility(View.GONE);
						}
					}
				});
		step4BillTitleET = (EditText) findViewById(R.id.step4_bill_title);
		findViewById(R.id.step4_preview).setOnClickListener(this);
		findViewById(R.id.step4_up).setOnClickListener(this);
		initStep4Data();
	}

	/**
	 * Leaves the layout's text in place when the key is missing or empty, so a field that was
	 * never saved stays as the layout defines it.
	 */
	private void setEditText(EditText et, String key) {
		if (!TextUtils.isEmpty(storeMap.get(key))) {
			et.setText(storeMap.get(key));
		}
	}

	/**
	 * 初始化第四部部分的数据
	 */
	private void initStep4Data() {
		// Of the restored fields, only the insured card type gets a default, "身份证", which is also
		// written to "27", since otherwise only its picker writes that key.
		setEditText(step4InsuredNameET, "26");
		if (!TextUtils.isEmpty(storeMap.get("27"))) {
			step4CardTypeTV.setText(storeMap.get("27"));
		} else {
			step4CardTypeTV.setText("身份证");
			storeMap.put("27", "身份证");
		}
		setEditText(step4InsuredCardNumET, "28");

		setEditText(step4InsurerNameET, "29");

		setEditText(step4InsurerNumET, "31");

		setEditText(step4ReciverNameET, "32");
		setEditText(step4ReciverPhoneET, "33");
		setEditText(step4ReciverAddressET, "34");
		if (!TextUtils.isEmpty(storeMap.get("35"))) {
			step4ReciverCityTV.setText(storeMap.get("35"));
		}
		if (!TextUtils.isEmpty(storeMap.get("36"))) {
			// A non-empty invoice title means an invoice was wanted, so the toggle is clicked once
			// to show the title row; initStep4View has set isBill false.
			findViewById(R.id.step4_is_bill).performClick();
			setEditText(step4BillTitleET, "36");
		}
		setEditText(step4InsuredPhoneET, "44");
		setEditText(step4InsuredMailET, "45");
	}

	/**
	 * 说明：第四步下一步的事件处理
	 * 
	 * @return void
	 */
	private void step4Preview() {
		// Checks run in order and stop at the first failure; the email only has to contain "@",
		// and the invoice title is needed only while isBill is true. On success every text field
		// is stored trimmed ("27" already holds the picker's choice), isStep4 is cleared and
		// PreviewOrderAct starts on top of this activity.
		if (TextUtils.isEmpty(step4InsuredNameET.getText())) {
			Toast.makeText(this, "被保人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4InsuredCardNumET.getText())) {
			Toast.makeText(this, "证件号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4InsuredPhoneET.getText())) {
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4InsuredMailET.getText())
				|| step4InsuredMailET.getText().toString().indexOf("@") == -1) {
			Toast.makeText(this, "邮箱为空或格式不对", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4InsurerNameET.getText())) {
			Toast.makeText(this, "车主姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4InsurerNumET.getText())) {
			Toast.makeText(this, "车主证件号码不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4ReciverNameET.getText())) {
			Toast.makeText(this, "收单人姓名不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4ReciverPhoneET.getText())) {
			Toast.makeText(this, "收单人手机不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4ReciverAddressET.getText())) {
			Toast.makeText(this, "收单人地址不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4ReciverCityTV.getText())) {
			Toast.makeText(this, "收单人城市不能为空", Toast.LENGTH_SHORT).show();
		} else if (TextUtils.isEmpty(step4BillTitleET.getText()) && isBill) {
			Toast.makeText(this, "发票不能为空", Toast.LENGTH_SHORT).show();
		} else {
			storeMap.put("26", step4InsuredNameET.getText().toString().trim());
			storeMap.put("28", step4InsuredCardNumET.getText().toString()
					.trim());
			storeMap.put("29", step4InsurerNameET.getText().toString().trim());
			storeMap.put("30", step4InsurerCardTypeTV.getText().toString().trim());
			storeMap.put("31", step4InsurerNumET.getText().toString().trim());
			storeMap.put("32", step4ReciverNameET.getText().toString().trim());
			storeMap.put("33", step4ReciverPhoneET.getText().toString().trim());
			storeMap.put("34", step4ReciverAddressET.getText().toString()
					.trim());
			storeMap.put("35", step4ReciverCityTV.getText().toString().trim());
			if (isBill) {
				storeMap.put("36", step4BillTitleET.getText().toString().trim());
			} else {
				storeMap.put("36", "");
			}
			storeMap.put("44",
					step4InsuredPhoneET.getText().toString().trim());
			storeMap.put("45", step4InsuredMailET.getText().toString()
					.trim());
			isStep4 = false;
			startActivity(new Intent(this, PreviewOrderAct.class));
		}
	}

	/**
	 * Stores the same keys as step4Preview but without validating, so partly filled step-4 text
	 * survives a return to the launch screen.
	 */
	private void saveStep_4() {
		storeMap.put("26", step4InsuredNameET.getText().toString().trim());
		storeMap.put("28", step4InsuredCardNumET.getText().toString().trim());
		storeMap.put("29", step4InsurerNameET.getText().toString().trim());
		storeMap.put("30", step4InsurerCardTypeTV.getText().toString().trim());
		storeMap.put("31", step4InsurerNumET.getText().toString().trim());
		storeMap.put("32", step4ReciverNameET.getText().toString().trim());
		storeMap.put("33", step4ReciverPhoneET.getText().toString().trim());
		storeMap.put("34", step4ReciverAddressET.getText().toString().trim());
		storeMap.put("35", step4ReciverCityTV.getText().toString().trim());
		if (isBill) {
			storeMap.put("36", step4BillTitleET.getText().toString().trim());
		} else {
			storeMap.put("36", "");
		}
		storeMap.put("44",
				step4InsuredPhoneET.getText().toString().trim());
		storeMap.put("45", step4InsuredMailET.getText().toString().trim());
	}

	/**
	 * 说明：第四步上一步的事件处理
	 * 
	 * @return void
	 */
	private void step4Up() {
		// Going back rebuilds step 3 from storeMap; step-4 text not yet saved by the preview or
		// the home dialog is not kept.
		step3();
	}

	/**
	 * Start true to match the default "1" that initStep3Data writes to "13", "15" and "19";
	 * initStep3View resets them each time step 3 is built.
	 */
	private boolean isCarlossInsure = true;
	private boolean isCarStealedInsure = true;
	private boolean isIgniteInsure = true;

	/**
	 * 说明：点击事件的处理
	 * 
	 * @return void
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_id:
			// Both dialog buttons return to LaunchActivity with CLEAR_TOP and SINGLE_TOP, which
			// finishes the activities above an existing LaunchActivity and reuses it. Saving keeps
			// the static storeMap for the next visit, copying the step-4 fields first while
			// isStep4 is true; not saving clears the map, so the next onCreate starts from
			// defaults.
			Builder builder = new Builder(this);
			builder.setMessage("是否保存已填信息？");
			builder.setTitle("提示");
			builder.setPositiveButton("保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if (isStep4) {
						saveStep_4();
					}
					Intent i = new Intent(AutoInsuranceQueryAct.this,
							LaunchActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					dialog.dismiss();
				}
			});
			builder.setNegativeButton("不保存", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					storeMap.clear();
					Intent i = new Intent(AutoInsuranceQueryAct.this,
							LaunchActivity.class);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					dialog.dismiss();
				}
			}).create().show();
			break;
		// step1
		case R.id.step1_city:
			// createCityDialog builds a new province dialog only when none is showing, and the
			// result is then shown.
			createCityDialog();
			cityDialog.show();
			break;
		case R.id.step1_company:
			// With no companies loaded, the tap does nothing.
			if (partiesName.length != 0) {
				showDailog(partiesName, partiesId, step1CompanyTV, "1");
			}
			break;
		case R.id.step1_bussiness_start:
			// The commercial start date is also copied into the compulsory start field and key
			// "4".
			showDatePickerForBussinessStrat(step1BussinessStratTV,
					step1InsureStartTV, "2");
			break;
		case R.id.step1_insure_start:
			showDatePicker(step1InsureStartTV, "4");
			break;
		case R.id.step1_next:
			step1NextButton();
			break;
		// step2
		case R.id.step2_car_regist_date_lay:
			startActivityForResult(
					new Intent(this, Step2CarTimeAct.class), 1);
			break;
		case R.id.step2_car_type_lay:
			startActivityForResult(
					new Intent(this, Step2CarTypeAct.class), 2);
			break;
		case R.id.step2_car_engine_lay:
			startActivityForResult(
					new Intent(this, Step2CarEngineAct.class), 3);
			break;
		case R.id.step2_car_frame_lay:
			startActivityForResult(
					new Intent(this, Step2CarFrameAct.class), 4);
			break;
		case R.id.step2_up:
			step2UpButton();
			break;
		case R.id.step2_down:
			step2NextButton();
			break;
		// step3
		case R.id.step3_third_insure_lay:
			// The labels are stored as the values themselves, with "不投保" at index 0 meaning no
			// cover.
			showDailogForThirdInsure(new String[] { "不投保", "50万", "30万", "20万",
					"15万", "10万", "5万" }, step3ThirdInsureTV, "14");
			break;
		case R.id.step3_driverseat_insure_lay:
			showDailogForDriverseatInsure(new String[] { "不投保", "1万", "2万",
					"3万", "4万", "5万", "10万" }, step3DriverSeatInsureTV, "16");
			break;
		case R.id.step3_passengerseat_insure_lay:
			showDailogForPassengerseatInsure(new String[] { "不投保", "1万", "2万",
					"3万", "4万", "5万", "10万" }, step3PassengerSeatInsureTV, "17");
			break;
		case R.id.step3_galssbroken_insure_lay:
			showDailog(new String[] { "不投保", "进口玻璃", "国产玻璃" },
					step3GalssBrokenInsureTV, "18");
			break;
		case R.id.step3_carscratch_lay:
			showDailogForCars(new String[] { "不投保", "2000", "5000", "1万", "2万" },
					step3CarScratchTV, "20");
			break;
		case R.id.step3_up:
			step3UpButton();
			break;
		case R.id.step3_next:
			step3NextButton();
			break;
		case R.id.step4_card_type_lay:
			// Both card type pickers store the label: "27" for the insured and "30" for the owner.
			showDailog(new String[] { "身份证", "军官证" }, step4CardTypeTV, "27");
			break;
		case R.id.step4_insurer_type_lay:
			showDailog(new String[] { "身份证", "军官证" }, step4InsurerCardTypeTV, "30");
			break;
		case R.id.step4_reciver_city_lay:
			createReceiveCityDialog();
			// createReceiveCityDialog builds the province list that starts the receiver city
			// lookup.
			receCityDialog.show();
			break;
		case R.id.step4_up:
			step4Up();
			break;
		case R.id.step4_preview:
			step4Preview();
			break;
		}
	}

	/**
	 * 选择日期，早于今天的日期取今天，同时填入交强险起期
	 * 
	 * @param tv
	 * @param key
	 *            保存Key
	 */
	private void showDatePickerForBussinessStrat(final TextView tv,
			final TextView insureStartTV, final String key) {
		// The dialog opens at today. picked is created after cal and keeps its own time of day, so
		// choosing today is not before cal and stays as chosen. monthOfYear is zero-based, so
		// index 8 is written as 09. The same text goes to key, the given field, the compulsory
		// start field and "4".
		pickedDate = "";
		Calendar c = Calendar.getInstance();
		datePickerDailog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// A date before today becomes today.
						final Calendar cal = Calendar.getInstance();
						Calendar picked = Calendar.getInstance();
						picked.set(year, monthOfYear, dayOfMonth);
						if (picked.before(cal)) {
							year = cal.get(Calendar.YEAR);
							monthOfYear = cal.get(Calendar.MONTH);
							dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
						}

						pickedDate = String.format("%s-%02d-%02d", year,
								monthOfYear + 1, dayOfMonth);
						storeMap.put(key, pickedDate);
						tv.setText(pickedDate);
						insureStartTV.setText(pickedDate);
						storeMap.put("4", insureStartTV.getText().toString());
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		datePickerDailog.show();
	}

	/**
	 * 选择日期，早于今天的日期取今天
	 * 
	 * @param tv
	 * @param key
	 *            保存Key
	 */
	private void showDatePicker(final TextView tv, final String key) {
		// Stores into key alone; for step 1 that is "4", the compulsory start date, which the
		// commercial picker may already have filled.
		pickedDate = "";
		Calendar c = Calendar.getInstance();
		datePickerDailog = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// Same clamp as the commercial-date picker: a date before today becomes
						// today.
						final Calendar cal = Calendar.getInstance();
						Calendar picked = Calendar.getInstance();
						picked.set(year, monthOfYear, dayOfMonth);
						if (picked.before(cal)) {
							year = cal.get(Calendar.YEAR);
							monthOfYear = cal.get(Calendar.MONTH);
							dayOfMonth = cal.get(Calendar.DAY_OF_MONTH);
						}

						pickedDate = String.format("%s-%02d-%02d", year,
								monthOfYear + 1, dayOfMonth);
						storeMap.put(key, pickedDate);
						tv.setText(pickedDate);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		datePickerDailog.show();
	}

	private void showDatePickerYM(final TextView tv, final String key) {
		pickedDate = "";
		Calendar c = Calendar.getInstance();
		datePickerDailogYM = new DatePickerDialog(this,
				new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						pickedDate = String.format("%s-%02d", year,
								monthOfYear + 1);
						storeMap.put(key, pickedDate);
						tv.setText(pickedDate);
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		datePickerDailogYM.show();
		// 隐藏日期选择器中的日
		DatePicker dp = findDatePicker(((ViewGroup) datePickerDailogYM
				.getWindow().getDecorView()));
		if (dp != null) {
			((ViewGroup) dp.getChildAt(0)).getChildAt(1)
					.setVisibility(View.GONE);
		}
	}

	private DatePicker findDatePicker(ViewGroup group) {
		if (group != null) {
			for (int i = 0, j = group.getChildCount(); i < j; i++) {
				View child = group.getChildAt(i);
				if (child instanceof DatePicker) {
					return (DatePicker) child;
				} else if (child instanceof ViewGroup) {
					DatePicker result = findDatePicker((ViewGroup) child);
					if (result != null)
						return result;
				}
			}
		}
		return null;
	}

	private AlertDialog selectDailog;

	/**
	 * Stores the id at the tapped position and shows the name at that same position, so strsName
	 * and strsId must be parallel; step 1 passes partiesName and partiesId.
	 */
	private void showDailog(final String[] strsName, final String strsId[],
			final TextView displayTV, final String key) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						storeMap.put(key, strsId[which]);
						displayTV.setText(strsName[which]);
					}
				}).create();
		selectDailog.show();
	}

	/**
	 * Stores the shown label itself as the value. When the excess option is on, the step-3 glass
	 * choice (key "18") reloads step-3 data so that the franchise keys are set to their defaults
	 * again; the step-4 pickers have no step-3 views.
	 */
	private void showDailog(final String[] strsName, final TextView displayTV,
			final String key) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeMap.put(key, strsName[which]);
						displayTV.setText(strsName[which]);

						if (isExcessInsure && "18".equals(key)) {
							initStep3Data();
						}
					}
				}).create();
		selectDailog.show();
	}

	/**
	 * Stores the scratch label, then sets isCarscratch from it, with "不投保" meaning off.
	 * changeIgnite_Carscratch then shows or hides the shared excess row for "25", and while excess
	 * is on, initStep3Data brings back the stored excess toggles.
	 */
	private void showDailogForCars(final String[] strsName,
			final TextView displayTV, final String key) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						storeMap.put(key, strsName[which]);
						displayTV.setText(strsName[which]);

						if (displayTV.getText().toString().equals("不投保")) {
							isCarscratch = false;
							changeIgnite_Carscratch(isIgnite, isCarscratch);
						} else {
							isCarscratch = true;
							changeIgnite_Carscratch(isIgnite, isCarscratch);
						}
						if (isExcessInsure) {
							initStep3Data();
						}
					}
				}).create();
		selectDailog.show();
	}

	/**
	 * Choosing "不投保" (no cover) hides the third-party excess row and clears "22" and its toggle, so
	 * no excess is kept for cover that was not chosen.
	 */
	private void showDailogForThirdInsure(final String[] strsName,
			final TextView displayTV, final String key) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						storeMap.put(key, strsName[which]);
						displayTV.setText(strsName[which]);

						if (displayTV.getText().toString().equals("不投保")) {
							findViewById(R.id.step3_third_insure2_lay)
									.setVisibility(View.GONE);
							storeMap.put("22", "0");
							if (isThirdInsure2) {
								findViewById(R.id.step3_third_insure2).performClick();
							}
						} else {
							findViewById(R.id.step3_third_insure2_lay)
									.setVisibility(View.VISIBLE);
						}
						if (isExcessInsure) {
							initStep3Data();
						}
					}
				}).create();
		selectDailog.show();
	}

	/**
	 * Tracks whether driver seat cover was chosen; together with the passenger flag it decides the
	 * people excess row through changeCarpeopleStep. Example: setting the driver to "不投保" while
	 * the passenger is "1万" keeps the row.
	 */
	private void showDailogForDriverseatInsure(final String[] strsName,
			final TextView displayTV, final String key) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						storeMap.put(key, strsName[which]);
						displayTV.setText(strsName[which]);
						if (displayTV.getText().toString().equals("不投保")) {
							isDriverseat = false;
						} else {
							isDriverseat = true;
						}
						changeCarpeopleStep(isDriverseat, isPassengerseat);
						if (isExcessInsure) {
							initStep3Data();
						}
					}
				}).create();
		selectDailog.show();
	}

	/**
	 * Works like the driver seat picker, but feeds isPassengerseat into the same row decision.
	 */
	private void showDailogForPassengerseatInsure(final String[] strsName,
			final TextView displayTV, final String key) {
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						storeMap.put(key, strsName[which]);
						displayTV.setText(strsName[which]);
						if (displayTV.getText().toString().equals("不投保")) {
							isPassengerseat = false;
						} else {
							isPassengerseat = true;
						}
						changeCarpeopleStep(isDriverseat, isPassengerseat);
						if (isExcessInsure) {
							initStep3Data();
						}
					}
				}).create();
		selectDailog.show();
	}

	/**
	 * Province dialog for the step-4 receiver city, built again by createReceiveCityDialog unless
	 * it is showing.
	 */
	private Dialog receCityDialog;

	private void createCityDialog() {
		// A dialog that is already showing is kept; otherwise a new one is built. Its only entry
		// is 上海, requested from CityManager as province id "2". The city list comes back as
		// mHandler message 2, a failure as message 4.
		if (cityDialog == null || !cityDialog.isShowing()) {

			cityDialog = new Builder(this).setTitle("请选择省").setInverseBackgroundForced(true)
					.setItems(new String[] { "上海" }, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							final String id = "2";
							CityManager
									.getCities(
											id,
											new IDataCallback<BaseListInfo<CityListInfo>>() {
												@Override
												public void onError(
														String reason) {
													mHandler.sendMessage(mHandler
															.obtainMessage(4, reason));
												}

												@Override
												public void onGetData(
														BaseListInfo<CityListInfo> data) {
													mHandler.sendMessage(mHandler
															.obtainMessage(2,
																	data));
												}
											});
							// province is set as soon as the entry is tapped, before the city list
							// returns, so step 2's short name uses it even if the lookup fails.
							province = "上海";
						}
					}).create();
		}
	}

	private void createReceiveCityDialog() {
		if (receCityDialog == null || !receCityDialog.isShowing()) {
			receCityDialog = new Builder(this)
					.setTitle("请选择省")
					.setInverseBackgroundForced(true)
					.setItems(CityManager.PROVINCE,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Province ids follow the position in CityManager.PROVINCE
									// counted from 1, so the third entry requests id "3". The list
									// comes back as message 3, and unlike step 1, province is left
									// unchanged.
									final String id = (which + 1) + "";
									CityManager
											.getCities(
													id,
													new IDataCallback<BaseListInfo<CityListInfo>>() {
														@Override
														public void onError(
																String reason) {
															mHandler.sendMessage(mHandler
																	.obtainMessage(4, reason));
														}

														@Override
														public void onGetData(
																BaseListInfo<CityListInfo> data) {
															mHandler.sendMessage(mHandler
																	.obtainMessage(
																			3,
																			data));
														}
													});
								}
							}).create();
		}
	}

	/**
	 * Carries city lists from the CityManager callbacks to the main thread. what 2 fills the
	 * step-1 city, what 3 fills the step-4 receiver city, what 4 shows why a list failed, and what
	 * 1 reloads step 1.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				step1();
				break;
			case 2:
				BaseListInfo<CityListInfo> data = (BaseListInfo<CityListInfo>) msg.obj;

				// The name array is sized by data.size() and filled in data.list order, so the
				// tapped position which selects the same entry through data.get(which); this
				// relies on data.size() counting the entries of data.list.
				String[] cityNames = new String[data.size()];
				int i = 0;
				for (CityListInfo info : data.list) {
					cityNames[i++] = info.name;
				}
				try {
					cityDialog = new Builder(AutoInsuranceQueryAct.this)
							.setTitle("请选择市").setInverseBackgroundForced(true)
							.setItems(cityNames, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A picked city sets the label, key "5" and the "CityName"
									// value kept through Store, which initStep1Data and the step-4
									// receiver checkbox later read back.
									step1CityTV.setText(data.get(which).name);
									step1CityId = data.get(which).id;
									step1CityName = data.get(which).name;
									Store.puts(mContext, "CityName",
											data.get(which).name);
									storeMap.put("5", step1CityId);
								}
							}).show();
				}
				// 窗口已失效时显示对话框会抛出 BadTokenException，忽略
				catch (WindowManager.BadTokenException e) {
				}
				break;
			case 3:
				BaseListInfo<CityListInfo> receiverCities = (BaseListInfo<CityListInfo>) msg.obj;
				String[] receiverCityNames = new String[receiverCities.size()];
				int j = 0;
				for (CityListInfo info : receiverCities.list) {
					receiverCityNames[j++] = info.name;
				}
				try {
					// Only the receiver city label changes here; "35" is written from it when step
					// 4 is previewed or saved from the home dialog.
					cityDialog = new Builder(AutoInsuranceQueryAct.this)
							.setTitle("请选择市").setInverseBackgroundForced(true)
							.setItems(receiverCityNames, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									step4ReciverCityTV.setText(receiverCities.get(which).name);
								}
							}).show();
				} catch (WindowManager.BadTokenException e) {
				}
				break;
			case 4:
				// Shows the reason string passed to onError by either city lookup.
				Toast.makeText(AutoInsuranceQueryAct.this, (String) msg.obj,
						Toast.LENGTH_SHORT).show();
				break;
			}
		};
	};
}
