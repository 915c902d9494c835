/*
 * Shows and edits the vehicle details of an insurance order: plate, new-car flag,
 * first-registration month, model, engine number and frame number, kept in a string map mostly
 * under keys 6 to 11. Edits collect in storeMapTemp from the new-car toggle, the month picker and
 * changeMap. Only the confirm button merges them into the static AutoInsuranceQueryAct.storeMap
 * before closing. When an order arrives in the "orderInfo" extra, the fields are filled from that
 * order's map, then every input is locked and the confirm button is hidden. The view lookups in
 * initStep2View depend on setContentView having run first.
 */
package com.ralvitor.bpal.auto;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.MyOrderInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

/**
 * 预览修改车辆信息步骤二，车辆基本信息
 */
public class PreviewCarAct2 extends BaseActivity implements OnClickListener {
    /**
     * Order passed in the "orderInfo" extra; when it is non-null, initStep2View fills the screen
     * from it and makes it read-only.
     */
    private MyOrderInfo info;

    private EditText step2CarNumET;// 车牌号码
    private TextView step2CarRegistStartTV;// 初次登记日期
    private EditText step2CarTypeET;// 车辆型号
    private EditText step2CarEngineET;// 发动机号码
    private EditText step2CarFrameET;// 车架号码

    private String step2CityId = ""; // 第二步 城市id
    private String step2CityName = "";
    /**
     * Mirrors the new-car toggle and is flipped only by its click listener, which also records "1"
     * or "0" under key "7" in storeMapTemp.
     */
    private boolean step2IsNewCar = false;// 是否是新车

    private Dialog datePickerDailogYM;
    /**
     * Pending edits, keyed like the shared map; they reach AutoInsuranceQueryAct.storeMap only
     * through changeMap.
     */
    private Map<String, String> storeMapTemp = new HashMap<String, String>();
    private Context mContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        info = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
        mContext = this;

        setContentView(R.layout.preview_car_information2);
        findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        // Dereferences info without a check, so this screen needs an "orderInfo" extra.
        initView(info.storeMap);
        initStep2View();
    }

    private void initView(Map<String, String> storeMap) {
        // Key "7" must map to a non-null value or equals throws NullPointerException; any value
        // other than "1" or "0" leaves the label text as the layout set it.
        if (storeMap.get("7").equals("1")) {
            ((TextView) findViewById(R.id.step2_new_text)).setText("否");
        } else if (storeMap.get("7").equals("0")) {
            ((TextView) findViewById(R.id.step2_new_text)).setText("是");
        }
        ((EditText) findViewById(R.id.step2_car_num)).setText(storeMap.get("6"));
        ((TextView) findViewById(R.id.step2_car_regist_start_tv)).setText(storeMap.get("8"));
        ((EditText) findViewById(R.id.step2_car_type)).setText(storeMap.get("9"));
        ((EditText) findViewById(R.id.step2_engine_num)).setText(storeMap.get("10"));
        ((EditText) findViewById(R.id.step2_car_frame_num)).setText(storeMap.get("11"));
    }

    /**
     * 第二步 车辆基本信息
     */
    private void initStep2View() {
        // Caches the views that initStep2Data fills, initDataAndlockItem disables and changeMap
        // reads.
        step2CarNumET = (EditText) findViewById(R.id.step2_car_num);
        step2CarTypeET = (EditText) findViewById(R.id.step2_car_type);
        step2CarEngineET = (EditText) findViewById(R.id.step2_engine_num);
        step2CarFrameET = (EditText) findViewById(R.id.step2_car_frame_num);
        findViewById(R.id.step2_is_new).setOnClickListener(new OnClickListener() { // 是否是新车
                    public void onClick(View v) {
                        // Each tap flips the flag and writes the matching value under "7", so
                        // after any tap storeMapTemp agrees with the label being shown.
                        step2IsNewCar = !step2IsNewCar;
                        if (step2IsNewCar) {
                            storeMapTemp.put("7", "1");
                            findViewById(R.id.step2_new_text).setVisibility(View.VISIBLE);
                            findViewById(R.id.step2_not_new_text).setVisibility(View.GONE);
                        } else {
                            storeMapTemp.put("7", "0");
                            findViewById(R.id.step2_new_text).setVisibility(View.GONE);
                            findViewById(R.id.step2_not_new_text).setVisibility(View.VISIBLE);
                        }
                    }
                });
        // The date row and the confirm button are handled by onClick below; in read-only mode
        // initDataAndlockItem detaches the date row again.
        findViewById(R.id.step2_car_regist_date_lay).setOnClickListener(this);// 初次注册日期
        step2CarRegistStartTV = (TextView) findViewById(R.id.step2_car_regist_start_tv);
        findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.preview_change_sure).setOnClickListener(this);
        // Without an order the fields start from the shared in-progress map and stay editable;
        // with an order they come from it and are locked.
        if (info == null) {
            initStep2Data(AutoInsuranceQueryAct.storeMap);
        } else {
            initDataAndlockItem();
        }
    }

    /**
     * 初始步骤2的显示数据
     */
    private void initStep2Data(Map<String, String> storeMap) {
        // Each field is overwritten only when its key holds a non-empty value, so null or empty
        // entries keep the layout's text.
        if (!TextUtils.isEmpty(storeMap.get("6"))) {
            step2CarNumET.setText(storeMap.get("6")); // 获取车牌号
        }
        // The flag is set by clicking the toggle rather than directly, so the labels and key "7"
        // follow the same path as a user tap; the guard keeps a repeated call from flipping it
        // back off.
        if ("1".equals(storeMap.get("7"))) {
            if (!step2IsNewCar) {
                findViewById(R.id.step2_is_new).performClick(); // 模拟点击事件
            }
        } else {
            // Any value other than "1", including null, is recorded as "0" without touching the
            // toggle or its labels.
            storeMapTemp.put("7", "0");
        }
        if (!TextUtils.isEmpty(storeMap.get("8"))) {
            step2CarRegistStartTV.setText(storeMap.get("8"));
        }
        if (!TextUtils.isEmpty(storeMap.get("9"))) {
            step2CarTypeET.setText(storeMap.get("9"));
        }
        if (!TextUtils.isEmpty(storeMap.get("10"))) {
            step2CarEngineET.setText(storeMap.get("10"));
        }
        if (!TextUtils.isEmpty(storeMap.get("11"))) {
            step2CarFrameET.setText(storeMap.get("11"));
        }
    }

    /**
     * 初始数据，并锁住点击事件
     */
    private void initDataAndlockItem() {
        // Fills the fields first, then disables each text input, detaches the month picker, stops
        // taps on the new-car checkbox and hides the confirm button.
        initStep2Data(info.storeMap);
        step2CarNumET.setEnabled(false); // 车牌号
        step2CarTypeET.setEnabled(false); // 车辆型号
        step2CarEngineET.setEnabled(false); // 发动机号
        step2CarFrameET.setEnabled(false); // 车架号码
        findViewById(R.id.step2_car_regist_date_lay).setOnClickListener(null);
        CheckBox checkBox = (CheckBox) findViewById(R.id.step2_is_new);
        checkBox.setClickable(false);
        findViewById(R.id.preview_change_sure).setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.step2_car_regist_date_lay:
                showDatePickerYM(step2CarRegistStartTV, "8");
                break;
            case R.id.preview_change_sure:
                changeMap();
                break;
            default:
                break;
        }
    }

    /**
     * 编辑信息将最后的数据存放到集合storeMap中
     */
    private void changeMap() {
        // step2CityId keeps its initial empty string in this class, so key "5" is written as
        // empty.
        storeMapTemp.put("5", step2CityId);
        storeMapTemp.put("6", step2CarNumET.getText().toString().trim());
        // The month is taken as displayed: either the loaded value or the picker's
        // year-hyphen-month text.
        storeMapTemp.put("8", step2CarRegistStartTV.getText().toString());
        storeMapTemp.put("9", step2CarTypeET.getText().toString().trim());
        storeMapTemp.put("10", step2CarEngineET.getText().toString().trim());
        storeMapTemp.put("11", step2CarFrameET.getText().toString().trim());
        // Keys "11" and "12" both receive the trimmed frame number.
        storeMapTemp.put("12", step2CarFrameET.getText().toString().trim());
        // putAll overwrites only the keys present in storeMapTemp and leaves every other shared
        // entry unchanged.
        AutoInsuranceQueryAct.storeMap.putAll(storeMapTemp);
        finish();
    }

    /**
     * Last month chosen in the picker; reset to empty each time the dialog opens.
     */
    private String pickedDate;

    /**
     * 时间选择器，并屏蔽日子选取
     */
    private void showDatePickerYM(final TextView tv, final String storeKey) {
        pickedDate = "";
        // The dialog opens on the current date.
        Calendar c = Calendar.getInstance();
        datePickerDailogYM = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {

            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, hence the +1 and the two-digit padding: month 0
                // becomes 01 and month 11 becomes 12, after the year and a hyphen. The day is
                // dropped, and the text is stored under the caller's key and shown in the caller's
                // TextView.
                pickedDate = String.format("%s-%02d", year, monthOfYear + 1);
                storeMapTemp.put(storeKey, pickedDate);
                tv.setText(pickedDate);
            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DATE));
        datePickerDailogYM.show();
        // The dialog must be shown before its view tree exists to search. The day spinner is
        // found by its id, whatever the locale's order; the calendar-style picker has none, and
        // there the day stays visible and is ignored.
        DatePicker dp = findDatePicker((ViewGroup) datePickerDailogYM.getWindow().getDecorView());
        // Hiding the day spinner is skipped when no DatePicker is found in the dialog's tree.
        View day = dp == null ? null : dp.findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
        if (day != null) {
            day.setVisibility(View.GONE);
        }
    }

    /**
     * Depth-first search in child order; returns the first DatePicker reached, or null when group
     * is null or contains none.
     */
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

    private Dialog cityDialog;
}
