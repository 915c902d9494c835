/*
 * Shows a vehicle insurance plan as a settings screen and lets the user edit it. The plan is a
 * string map keyed by codes "13" to "25" and "43", where "1" means insured, "0" means not insured,
 * and other keys hold amount labels. onCreate takes a MyOrderInfo from the "orderInfo" intent
 * extra, and initView writes that order's map into the layout's text views, including the
 * excess-coverage block. initStep3View wires toggles and amount rows so that each change lands in
 * storeMapTemp, which the confirm button copies into AutoInsuranceQueryAct.storeMap before
 * closing. initStep3Data fills the amount views and drives the excess toggles through
 * performClick, so their flags and storeMapTemp follow the visible state.
 */
package com.ralvitor.bpal.auto;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.MyOrderInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * 
 * 车险超额投保custom chuli
 */
public class PreviewInsureSettingAct2 extends BaseActivity implements OnClickListener {

    // 是否开启投保选项
    private boolean isCarlossInsure = true;
    /**
     * Toggle state for the switch rows. Each listener in initStep3View flips its flag first and
     * then picks the "1"/"0" entry and the visible text from the new value, so a flag that starts
     * true makes the first click turn that coverage off.
     */
    private boolean isCarStealedInsure = true;
    private boolean isIgniteInsure = true;
    /**
     * Starts false, so the first click on the excess row, whether by the user or by performClick,
     * turns excess coverage on and shows its sub-options.
     */
    private boolean isExcessInsure = false;// 超额投保不开启
    /**
     * Flags for the excess sub-options under keys 21 to 25, all starting false. initStep3Data
     * compares them with a target state before clicking, because a click can only flip a flag.
     */
    private boolean isCarLoss2 = false;
    private boolean isThirdInsure2 = false;
    private boolean isCarStealedInsure2 = false;
    private boolean isCarPeopleInsure2 = false;
    private boolean isIgnitInsure2 = false;
    // 第三步
    private TextView step3ThirdInsureTV;
    /**
     * The amount views for keys 16, 17, 18 and 20, with the third-party view for key 14 above
     * them. They are assigned only in initStep3View and read by initStep3Data, so initStep3Data
     * must not run before that assignment.
     */
    private TextView step3DriverSeatInsureTV;
    private TextView step3PassengerSeatInsureTV;
    private TextView step3GalssBrokenInsureTV;
    private TextView step3CarScratchTV;

    /**
     * Holds the dialog most recently built by showDailog; each call replaces it.
     */
    private Dialog selectDailog;

    // 暂时存放信息
    private Map<String, String> storeMapTemp = new HashMap<String, String>();

    // 来自订单
    private MyOrderInfo info;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, because findViewById searches
        // this content.
        setContentView(R.layout.preview_insure_setting2);
        // initView reads info.storeMap right away, so this extra must be present.
        info = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
        initView(info.storeMap);
    }

    /**
     * 初始化显示的具体常数文本
     * 
     */
    private void initView(Map<String, String> storeMap) {

        // Closes the screen without writing anything back to any map.
        findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

        // Keys 13, 15, 19 and 43 must be present, because equals is called on the lookup result. A
        // value other than "1" or "0" leaves the view's layout text unchanged. Keys 14, 16, 17, 18
        // and 20 are shown exactly as stored.
        if (storeMap.get("13").equals("1")) {// 机动车损失险
            ((TextView) findViewById(R.id.step3_carloss_insure_text)).setText("投保");
        } else if (storeMap.get("13").equals("0")) {
            ((TextView) findViewById(R.id.step3_carloss_insure_text)).setText("不投保");
        }
        // 第三方损失险
        ((TextView) findViewById(R.id.step3_third_insure_text)).setText(storeMap.get("14"));
        // 盗抢
        if (storeMap.get("15").equals("1")) {

            ((TextView) findViewById(R.id.step3_carstealed_insure_text)).setText("投保");
        } else if (storeMap.get("15").equals("0")) {
            ((TextView) findViewById(R.id.step3_carstealed_insure_text)).setText("不投保");
        }
        // 司机险
        ((TextView) findViewById(R.id.step3_driverseat_insure_text)).setText(storeMap.get("16"));
        // 乘客险
        ((TextView) findViewById(R.id.step3_passengerseat_insure_text)).setText(storeMap.get("17"));
        // 玻璃
        ((TextView) findViewById(R.id.step3_galssbroken_insure_text)).setText(storeMap.get("18"));
        // 自燃险
        if (storeMap.get("19").equals("1")) {
            ((TextView) findViewById(R.id.step3_ignite_insure_text)).setText("投保");
        } else if (storeMap.get("19").equals("0")) {
            ((TextView) findViewById(R.id.step3_ignite_insure_text)).setText("不投保");
        }
        // 车身划痕
        ((TextView) findViewById(R.id.step3_carscratch_text)).setText(storeMap.get("20"));

        // 超额与否
        if (info.storeMap.get("43").equals("1")) {// 超额
            // With excess coverage ("43" is "1"), the sub-option block is shown, and keys 21 to 25
            // fill its five views with the same "1"/"0" rule. These lookups read info.storeMap,
            // which is the same map onCreate passes in.
            findViewById(R.id.step3_not_excess_control).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.step3_excess_insure_text)).setText("投保");

            // 机动车损失保险
            if (info.storeMap.get("21").equals("1")) {
                ((TextView) findViewById(R.id.step3_carloss_insure_text2)).setText("投保");
            } else if (info.storeMap.get("21").equals("0")) {

                ((TextView) findViewById(R.id.step3_carloss_insure_text2)).setText("不投保");

            }

            // 第三方责任险
            if (info.storeMap.get("22").equals("1")) {

                ((TextView) findViewById(R.id.step3_third_insure_text2)).setText("投保");

            } else if (info.storeMap.get("22").equals("0")) {
                ((TextView) findViewById(R.id.step3_third_insure_text2)).setText("不投保");

            }
            // 盗抢险
            if (info.storeMap.get("23").equals("1")) {
                ((TextView) findViewById(R.id.step3_carstealed_insure_text2)).setText("投保");
            } else if (info.storeMap.get("23").equals("0")) {
                ((TextView) findViewById(R.id.step3_carstealed_insure_text2)).setText("不投保");

            }
            // 车上人员责任险
            if (info.storeMap.get("24").equals("1")) {
                ((TextView) findViewById(R.id.step3_carpeople_insure_text2)).setText("投保");

            } else if (info.storeMap.get("24").equals("0")) {

                ((TextView) findViewById(R.id.step3_carpeople_insure_text2)).setText("不投保");

            }
            // 自燃损失险
            if (info.storeMap.get("25").equals("1")) {
                ((TextView) findViewById(R.id.step3_ignite_insure_text2)).setText("投保");
            } else if (info.storeMap.get("25").equals("0")) {

                ((TextView) findViewById(R.id.step3_ignite_insure_text2)).setText("不投保");

            }

        } else if (info.storeMap.get("43").equals("0")) {
            // Without excess coverage, the block is hidden and keys 21 to 25 are not read, so they
            // may be absent.
            findViewById(R.id.step3_not_excess_control).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.step3_excess_insure_text)).setText("不投保");
        }

        // 后退
        findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });

    }

    /**
     * Sets up the editable form. Switch rows flip a flag and record "1"/"0", and amount rows open
     * a list dialog through onClick. The final branch fills the form from either
     * AutoInsuranceQueryAct.storeMap or the order's map.
     */
    private void initStep3View() {

        // Amount rows go to this activity's onClick, which chooses the option list by view id.
        findViewById(R.id.step3_third_insure_lay).setOnClickListener(this);
        findViewById(R.id.step3_is_carstealed_insure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flag flips first and is then recorded: true stores "15"="1" and shows the
                // insured text, and false stores "0" and shows the not-insured text.
                isCarStealedInsure = !isCarStealedInsure;
                if (isCarStealedInsure) {

                    storeMapTemp.put("15", "1");// 盗抢险与否开关
                    findViewById(R.id.step3_carstealed_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carstealed_insure_text).setVisibility(View.GONE);
                } else {

                    // 盗抢险
                    storeMapTemp.put("15", "0");// 0：不投保；1：投保
                    findViewById(R.id.step3_carstealed_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carstealed_insure_text).setVisibility(View.VISIBLE);
                }

            }
        });
        findViewById(R.id.step3_driverseat_insure_lay).setOnClickListener(this);
        findViewById(R.id.step3_passengerseat_insure_lay).setOnClickListener(this);
        findViewById(R.id.step3_galssbroken_insure_lay).setOnClickListener(this);
        findViewById(R.id.step3_is_ignite_insure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Self-ignition works the same way for key 19.
                isIgniteInsure = !isIgniteInsure;
                if (isIgniteInsure) {
                    // 自燃
                    storeMapTemp.put("19", "1");// 0：不投保；1：投保
                    findViewById(R.id.step3_ignite_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_ignite_insure_text).setVisibility(View.GONE);
                } else {

                    // 自燃
                    storeMapTemp.put("19", "0");// 0：不投保；1：投保
                    findViewById(R.id.step3_ignite_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_ignite_insure_text).setVisibility(View.VISIBLE);
                }

            }
        });
        findViewById(R.id.step3_carscratch_lay).setOnClickListener(this);

        // 以下为超额投保

        findViewById(R.id.step3_is_excess_insure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Turning excess on shows the sub-option block and reruns initStep3Data on the
                // shared map, so the sub-toggles take their derived states. Turning it off writes
                // "0" for keys 43 and 21 to 25 in storeMapTemp directly, without clicking the
                // sub-toggles.
                isExcessInsure = !isExcessInsure;
                if (isExcessInsure) {

                    // 超额与否
                    storeMapTemp.put("43", "1");
                    findViewById(R.id.step3_excess_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_excess_insure_text).setVisibility(View.GONE);

                    findViewById(R.id.step3_not_excess_control).setVisibility(View.VISIBLE);

                    initStep3Data(AutoInsuranceQueryAct.storeMap);

                } else {
                    storeMapTemp.put("43", "0");
                    storeMapTemp.put("21", "0");
                    storeMapTemp.put("22", "0");
                    storeMapTemp.put("23", "0");
                    storeMapTemp.put("24", "0");
                    storeMapTemp.put("25", "0");
                    findViewById(R.id.step3_excess_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_excess_insure_text).setVisibility(View.VISIBLE);

                    findViewById(R.id.step3_not_excess_control).setVisibility(View.GONE);

                }

            }
        });
        // The five sub-option toggles use keys 21 to 25 in order: car loss, third party, theft,
        // people on board and self-ignition. Each flips its own flag before writing its entry and
        // swapping its pair of views.
        findViewById(R.id.step3_is_carloss_insure2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCarLoss2 = !isCarLoss2;
                if (isCarLoss2) {
                    // 购买
                    storeMapTemp.put("21", "1");
                    findViewById(R.id.step3_carloss_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carloss_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMapTemp.put("21", "0");
                    findViewById(R.id.step3_carloss_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carloss_insure_text2).setVisibility(View.VISIBLE);

                }
            }
        });
        findViewById(R.id.step3_third_insure2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isThirdInsure2 = !isThirdInsure2;
                if (isThirdInsure2) {
                    storeMapTemp.put("22", "1");
                    findViewById(R.id.step3_third_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_third_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMapTemp.put("22", "0");
                    findViewById(R.id.step3_third_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_third_insure_text2).setVisibility(View.VISIBLE);

                }

            }
        });
        findViewById(R.id.step3_is_carstealed_insure2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCarStealedInsure2 = !isCarStealedInsure2;
                if (isCarStealedInsure2) {

                    storeMapTemp.put("23", "1");
                    findViewById(R.id.step3_carstealed_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carstealed_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMapTemp.put("23", "0");
                    findViewById(R.id.step3_carstealed_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carstealed_insure_text2).setVisibility(View.VISIBLE);

                }

            }
        });
        findViewById(R.id.step3_is_carpeople_insure2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isCarPeopleInsure2 = !isCarPeopleInsure2;
                if (isCarPeopleInsure2) {
                    storeMapTemp.put("24", "1");
                    findViewById(R.id.step3_carpeople_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carpeople_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMapTemp.put("24", "0");
                    findViewById(R.id.step3_carpeople_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carpeople_insure_text2).setVisibility(View.VISIBLE);

                }

            }
        });
        findViewById(R.id.step3_is_ignite_insure2).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                isIgnitInsure2 = !isIgnitInsure2;
                if (isIgnitInsure2) {

                    storeMapTemp.put("25", "1");
                    findViewById(R.id.step3_ignite_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_ignite_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMapTemp.put("25", "0");
                    findViewById(R.id.step3_ignite_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_ignite_insure_text2).setVisibility(View.VISIBLE);
                }

            }
        });
        // 以下 控件
        step3ThirdInsureTV = (TextView) findViewById(R.id.step3_third_insure_text);
        step3DriverSeatInsureTV = (TextView) findViewById(R.id.step3_driverseat_insure_text);
        step3PassengerSeatInsureTV = (TextView) findViewById(R.id.step3_passengerseat_insure_text);
        step3GalssBrokenInsureTV = (TextView) findViewById(R.id.step3_galssbroken_insure_text);
        step3CarScratchTV = (TextView) findViewById(R.id.step3_carscratch_text);
        // 确定按钮
        findViewById(R.id.preview_change_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Commits the pending edits. putAll overwrites each key that storeMapTemp holds
                // and leaves the shared map's other keys as they are. Leaving by back keeps the
                // edits out of the shared map.
                AutoInsuranceQueryAct.storeMap.putAll(storeMapTemp);
                finish();
            }
        });
        // 后退
        findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();

            }
        });
        // A null info makes the shared map the source, and its "43" entry must be present. One
        // click turns isExcessInsure from false to true, which already runs initStep3Data, and the
        // call below runs it again in either case.
        if (info == null) {// 来自自由操作
            // 超额与否
            if (AutoInsuranceQueryAct.storeMap.get("43").equals("1")) {
                // 选中超额
                findViewById(R.id.step3_is_excess_insure).performClick();
            }
            initStep3Data(AutoInsuranceQueryAct.storeMap);
        } else {// 来自订单
            // For an order, the order's "43" entry decides the excess click, and the order's map
            // then fills the form.
            if (info.storeMap.get("43").equals("1")) {// 如果是超额
                // 选中超额
                findViewById(R.id.step3_is_excess_insure).performClick();
            }

            initDataAndlockItem();
        }
    }

    /**
     * 设置来自已有订单的item 显示指定投保方案
     */
    private void initDataAndlockItem() {
        // Fills the views from the order's map instead of the shared one.
        initStep3Data(info.storeMap);
        // With the confirm button hidden, the order's plan is shown but storeMapTemp is not copied
        // into the shared map from here.
        findViewById(R.id.preview_change_sure).setVisibility(View.GONE);
    }

    /**
     * 初始化第三步的数据
     */
    private void initStep3Data(Map<String, String> storeMap) {

        // Each amount view shows the map's label, or a default when the key is missing or empty:
        // "20万" for third party and "不投保" for the others. Example: a map holding only "14"="30万"
        // shows 30万 for third party and 不投保 in the other four views.
        if (!TextUtils.isEmpty(storeMap.get("14"))) {
            step3ThirdInsureTV.setText(storeMap.get("14"));
        } else {
            step3ThirdInsureTV.setText("20万");
        }

        if (!TextUtils.isEmpty(storeMap.get("16"))) {
            step3DriverSeatInsureTV.setText(storeMap.get("16"));
        } else {
            step3DriverSeatInsureTV.setText("不投保");
        }

        if (!TextUtils.isEmpty(storeMap.get("17"))) {
            step3PassengerSeatInsureTV.setText(storeMap.get("17"));
        } else {
            step3PassengerSeatInsureTV.setText("不投保");
        }
        if (!TextUtils.isEmpty(storeMap.get("18"))) {
            step3GalssBrokenInsureTV.setText(storeMap.get("18"));
        } else {
            step3GalssBrokenInsureTV.setText("不投保");
        }
        if (!TextUtils.isEmpty(storeMap.get("20"))) {
            step3CarScratchTV.setText(storeMap.get("20"));
        } else {
            step3CarScratchTV.setText("不投保");
        }
        // 以下显示自定义的超额投保的逻辑

        if (isCarlossInsure) {
            if (!isCarLoss2) {
                findViewById(R.id.step3_is_carloss_insure2).performClick();
            }
        } else {// 第一项没购买的
            if (isCarLoss2) {
                findViewById(R.id.step3_is_carloss_insure2).performClick();
            }
        }
        // 第三方险
        if ("不投保".equals(step3ThirdInsureTV.getText().toString())) {
            if (!isThirdInsure2) {
                findViewById(R.id.step3_third_insure2).performClick();
            }
        } else {
            if (isThirdInsure2) {
                findViewById(R.id.step3_third_insure2).performClick();
            }
        }
        // 自定义 盗抢险
        if (isCarStealedInsure) {
            if (isCarStealedInsure2) {
                findViewById(R.id.step3_is_carstealed_insure2).performClick();
            }
        } else {
            if (!isCarStealedInsure2) {
                findViewById(R.id.step3_is_carstealed_insure2).performClick();
            }
        }
        // 车上人员责任险
        if ("不投保".equals(step3DriverSeatInsureTV.getText()) && "不投保".equals(step3PassengerSeatInsureTV.getText())) {
            if (!isCarPeopleInsure2) {
                findViewById(R.id.step3_is_carpeople_insure2).performClick();
            }
        } else {
            if (isCarPeopleInsure2) {
                findViewById(R.id.step3_is_carpeople_insure2).performClick();
            }
        }
        // 自燃险
        if ("不投保".equals(step3CarScratchTV.getText())) {
            if (!isIgnitInsure2) {
                if (isIgnitInsure2) {
                    findViewById(R.id.step3_is_ignite_insure2).performClick();
                }
            }
        } else {
            // When the scratch view shows an amount, the self-ignition sub-option is turned on if
            // it is off.
            if (!isIgnitInsure2) {
                findViewById(R.id.step3_is_ignite_insure2).performClick();
            }
        }

    }

    /**
     * Opens the option list for the tapped amount row. Every list starts with 不投保, the value
     * initStep3Data compares against, and the last argument is the map key the choice is stored
     * under. Other ids reach default and do nothing.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 第三方险金额
            case R.id.step3_third_insure_lay:
                showDailog(new String[] { "不投保", "50万", "30万", "15万", "10万", "5万" },
                        step3ThirdInsureTV, "14");
                break;
            // 司机险
            case R.id.step3_driverseat_insure_lay:
                showDailog(new String[] { "不投保", "1万", "2万", "3万", "4万", "5万", "10万" },
                        step3DriverSeatInsureTV, "16");
                break;
            // 乘客险
            case R.id.step3_passengerseat_insure_lay:
                showDailog(new String[] { "不投保", "1万", "2万", "3万", "4万", "5万", "10万" },
                        step3PassengerSeatInsureTV, "17");
                break;
            // 玻璃险
            case R.id.step3_galssbroken_insure_lay:
                showDailog(new String[] { "不投保", "进口玻璃", "国产玻璃" }, step3GalssBrokenInsureTV, "18");
                break;
            // 车身划痕险
            case R.id.step3_carscratch_lay:
                showDailog(new String[] { "不投保", "2000", "5000", "1万", "2万" }, step3CarScratchTV, "20");
                break;

            default:
                break;
        }
    }

    private void showDailog(final String[] strsName, final TextView displayTV, final String storeKey) {

        // Builds a plain list dialog whose item order matches strsName, so the callback's index
        // can look up the label.
        selectDailog = new AlertDialog.Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped item in strsName. Example: choosing 30万 from
                // the third-party list (index 2) stores "14"="30万" and shows 30万.
                storeMapTemp.put(storeKey, strsName[which]);
                displayTV.setText(strsName[which]);

                // With excess on, initStep3Data reruns against AutoInsuranceQueryAct.storeMap
                // rather than storeMapTemp. It rewrites the five amount views from that map's
                // labels or defaults and works out the sub-toggles again.
                if (isExcessInsure) {// 如果超额就做处理

                    initStep3Data(AutoInsuranceQueryAct.storeMap);
                }

            }
        }).create();

        // show returns at once, and the choice is handled later by the listener above.
        selectDailog.show();
    }

}
