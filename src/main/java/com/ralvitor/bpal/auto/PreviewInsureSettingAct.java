/*
 * Lets the user review and change car-insurance choices held in the static storeMap shared with
 * AutoInsuranceQueryAct, keyed by numeric strings such as "13" to "25" and "43". onCreate wires
 * the toggle rows and picker rows, then replays the stored values by calling performClick on
 * toggles, so each boolean flag, the map entry and the visible texts end up agreeing. Toggle
 * handlers and most picker dialogs write into storeMap at once; the glass picker alone writes to
 * storeMapTemp, which is merged only on confirm. Turning a main cover off, or picking "不投保", hides
 * the matching follow-up row and forces its key to "0". Confirm sets "43" to "1" when any
 * follow-up key is "1", merges storeMapTemp and closes.
 */
package com.ralvitor.bpal.auto;

import static com.ralvitor.bpal.auto.AutoInsuranceQueryAct.storeMap;

import android.app.AlertDialog.Builder;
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
 * Serves as the click listener for the five picker rows, dispatched in onClick by view id, while
 * each toggle row gets its own anonymous listener.
 */
public class PreviewInsureSettingAct extends BaseActivity implements OnClickListener {
    /**
     * Labels that show the current pick for each picker row; they are bound near the end of
     * initStep3View and must be set before initStep3Data writes text into them.
     */
    private TextView step3ThirdInsureTV, step3DriverSeatInsureTV, step3PassengerSeatInsureTV, step3GalssBrokenInsureTV,
            step3CarScratchTV;
    private MyOrderInfo info;
    /**
     * Holds the most recently created picker dialog; each picker method replaces it with a new
     * one.
     */
    private Dialog selectDailog;
    /**
     * The first three flags start true and the rest false to match the UI before initStep3Data
     * runs. initStep3Data clicks a toggle only when the stored value differs from the flag, so a
     * later run leaves the user's choices alone.
     */
    private boolean isCarlossInsure = true, isCarStealedInsure = true, isIgniteInsure = true, isExcessInsure = false,
            isCarLoss2 = false, isThirdInsure2 = false, isCarStealedInsure2 = false, isCarPeopleInsure2 = false,
            isIgnitInsure2 = false;

    /**
     * Pending picks that reach storeMap only on confirm; only the glass picker writes here, under
     * "18", so leaving by the back button drops that pick.
     */
    private Map<String, String> storeMapTemp = new HashMap<String, String>();

    /**
     * isIgnite mirrors isIgniteInsure and isCarscratch tracks whether the scratch pick is anything
     * but "不投保"; together they decide whether follow-up row "25" is shown. isDriverseat and
     * isPassengerseat do the same for row "24".
     */
    private boolean isIgnite = true, isCarscratch = false, isDriverseat = false, isPassengerseat = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.preview_insure_setting);
        // Must follow setContentView, because every findViewById call inside looks up views in
        // that layout.
        initStep3View();
    }

    /**
     * Registers all listeners and binds the labels before syncing from storeMap, because the sync
     * works by firing performClick on toggles and setting label text, and both need the listeners
     * and fields already in place.
     */
    private void initStep3View() {
        // 车辆损失险
        findViewById(R.id.step3_is_carloss_insure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag is flipped first, so each branch below handles the new state, not the
                // old one.
                isCarlossInsure = !isCarlossInsure;
                if (isCarlossInsure) {
                    storeMap.put("13", "1");
                    findViewById(R.id.step3_carloss_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carloss_insure_text).setVisibility(View.GONE);
                    // The follow-up row for "21" is shown only while car loss is on.
                    findViewById(R.id.step3_is_carloss_insure2_lay).setVisibility(View.VISIBLE);
                } else {
                    storeMap.put("13", "0");
                    findViewById(R.id.step3_carloss_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carloss_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_is_carloss_insure2_lay).setVisibility(View.GONE);
                    // With car loss off, its follow-up row is hidden, so its stored choice "21" is
                    // cleared and its toggle turned off as well.
                    storeMap.put("21", "0");
                    if (isCarLoss2) {
                        // performClick runs the follow-up toggle's own handler, which flips
                        // isCarLoss2 back to false, writes "21" as "0" again and swaps its texts,
                        // keeping flag, map and view in step.
                        findViewById(R.id.step3_is_carloss_insure2).performClick();
                    }
                }
            }
        });
        // 第三者责任险
        findViewById(R.id.step3_third_insure_lay).setOnClickListener(this);
        // 车辆盗抢险
        findViewById(R.id.step3_is_carstealed_insure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCarStealedInsure = !isCarStealedInsure;
                if (isCarStealedInsure) {
                    storeMap.put("15", "1");
                    findViewById(R.id.step3_carstealed_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carstealed_insure_text).setVisibility(View.GONE);
                    // The theft follow-up row for "23" is shown only while theft cover is on.
                    findViewById(R.id.step3_is_carstealed_insure2_lay).setVisibility(View.VISIBLE);
                } else {
                    storeMap.put("15", "0");
                    findViewById(R.id.step3_carstealed_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carstealed_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_is_carstealed_insure2_lay).setVisibility(View.GONE);
                    // With theft off, its follow-up row is hidden, so "23" is cleared and its toggle
                    // turned off as well.
                    storeMap.put("23", "0");
                    if (isCarStealedInsure2) {
                        // Same cascade as for car loss: the follow-up handler flips its flag off
                        // and rewrites "23" as "0".
                        findViewById(R.id.step3_is_carstealed_insure2).performClick();
                    }
                }
            }
        });
        // 驾驶人座位责任险
        findViewById(R.id.step3_driverseat_insure_lay).setOnClickListener(this);
        // 乘客座位责任险
        findViewById(R.id.step3_passengerseat_insure_lay).setOnClickListener(this);
        // 车辆玻璃破碎险
        findViewById(R.id.step3_galssbroken_insure_lay).setOnClickListener(this);
        // 自燃
        findViewById(R.id.step3_is_ignite_insure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isIgniteInsure = !isIgniteInsure;
                if (isIgniteInsure) {
                    storeMap.put("19", "1");
                    findViewById(R.id.step3_ignite_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_ignite_insure_text).setVisibility(View.GONE);
                    // isIgnite is kept equal to isIgniteInsure so the picker handlers can pass the
                    // current ignite state to changeIgnite_Carscratch.
                    isIgnite = true;
                    changeIgnite_Carscratch(isIgnite, isCarscratch);
                } else {
                    storeMap.put("19", "0");
                    findViewById(R.id.step3_ignite_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_ignite_insure_text).setVisibility(View.VISIBLE);
                    isIgnite = false;
                    // Example: with ignite now off and the scratch pick "不投保", both arguments are
                    // false, so row "25" is hidden and "25" becomes "0"; with scratch at "5000"
                    // the row stays shown.
                    changeIgnite_Carscratch(isIgnite, isCarscratch);
                }
            }
        });
        // 划痕险
        findViewById(R.id.step3_carscratch_lay).setOnClickListener(this);
        // 标准与自定义
        findViewById(R.id.step3_is_excess_insure).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isExcessInsure = !isExcessInsure;
                if (isExcessInsure) {
                    storeMap.put("43", "1");
                    findViewById(R.id.step3_excess_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_excess_insure_text).setVisibility(View.GONE);
                    // Shows the control group that holds the follow-up choices; the off branch
                    // hides it again.
                    findViewById(R.id.step3_not_excess_control).setVisibility(View.VISIBLE);
                } else {
                    // Turning the option off clears all five follow-up choices, "21" to "25",
                    // along with "43", and turns their toggles off.
                    storeMap.put("43", "0");
                    storeMap.put("21", "0");
                    storeMap.put("22", "0");
                    storeMap.put("23", "0");
                    storeMap.put("24", "0");
                    storeMap.put("25", "0");
                    if (isCarLoss2) {
                        // Each click runs that follow-up toggle's handler, which turns its flag
                        // off, rewrites its key as "0" and swaps its texts; a click is fired only
                        // where the flag is on, since a click on an off toggle would turn it on.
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
                    findViewById(R.id.step3_excess_insure_text).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_excess_insure_text).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_excess_control).setVisibility(View.GONE);
                }
            }
        });
        // 免事故车辆损失险
        findViewById(R.id.step3_is_carloss_insure2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The five follow-up toggles below share one pattern: flip the flag, write "1" or
                // "0" under their own key and swap the paired texts, with no effect on other rows.
                isCarLoss2 = !isCarLoss2;
                if (isCarLoss2) {
                    storeMap.put("21", "1");
                    findViewById(R.id.step3_carloss_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carloss_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMap.put("21", "0");
                    findViewById(R.id.step3_carloss_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carloss_insure_text2).setVisibility(View.VISIBLE);
                }
            }
        });
        // 免事故车辆第三者责任险
        findViewById(R.id.step3_third_insure2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isThirdInsure2 = !isThirdInsure2;
                if (isThirdInsure2) {
                    storeMap.put("22", "1");
                    findViewById(R.id.step3_third_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_third_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMap.put("22", "0");
                    findViewById(R.id.step3_third_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_third_insure_text2).setVisibility(View.VISIBLE);
                }
            }
        });
        // 免事故车辆盗抢险
        findViewById(R.id.step3_is_carstealed_insure2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCarStealedInsure2 = !isCarStealedInsure2;
                if (isCarStealedInsure2) {
                    storeMap.put("23", "1");
                    findViewById(R.id.step3_carstealed_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carstealed_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMap.put("23", "0");
                    findViewById(R.id.step3_carstealed_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carstealed_insure_text2).setVisibility(View.VISIBLE);
                }
            }
        });
        // 免事故车辆车上人员险
        findViewById(R.id.step3_is_carpeople_insure2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isCarPeopleInsure2 = !isCarPeopleInsure2;
                if (isCarPeopleInsure2) {
                    storeMap.put("24", "1");
                    findViewById(R.id.step3_carpeople_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_carpeople_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMap.put("24", "0");
                    findViewById(R.id.step3_carpeople_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_carpeople_insure_text2).setVisibility(View.VISIBLE);
                }
            }
        });
        // 免事故车辆自燃损失险
        findViewById(R.id.step3_is_ignite_insure2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isIgnitInsure2 = !isIgnitInsure2;
                if (isIgnitInsure2) {
                    storeMap.put("25", "1");
                    findViewById(R.id.step3_ignite_insure_text2).setVisibility(View.VISIBLE);
                    findViewById(R.id.step3_not_ignite_insure_text2).setVisibility(View.GONE);
                } else {
                    storeMap.put("25", "0");
                    findViewById(R.id.step3_ignite_insure_text2).setVisibility(View.GONE);
                    findViewById(R.id.step3_not_ignite_insure_text2).setVisibility(View.VISIBLE);
                }
            }
        });
        // Bound after the listeners but before initStep3Data, which calls setText on these fields
        // right away.
        step3ThirdInsureTV = (TextView) findViewById(R.id.step3_third_insure_text);
        step3DriverSeatInsureTV = (TextView) findViewById(R.id.step3_driverseat_insure_text);
        step3PassengerSeatInsureTV = (TextView) findViewById(R.id.step3_passengerseat_insure_text);
        step3GalssBrokenInsureTV = (TextView) findViewById(R.id.step3_galssbroken_insure_text);
        step3CarScratchTV = (TextView) findViewById(R.id.step3_carscratch_text);

        // 确定
        findViewById(R.id.preview_change_sure).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any follow-up key at "1" forces "43" to "1"; nothing here sets "43" back to "0".
                // Example: "21" is "0" and "24" is "1", so "43" ends as "1". A missing key gives
                // null, and the literal-first equals returns false.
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
                // Merges the pending glass pick, if any, into storeMap just before closing.
                storeMap.putAll(storeMapTemp);
                PreviewInsureSettingAct.this.finish();
            }
        });
        findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Closes without merging storeMapTemp, so only a pending glass pick is dropped;
                // toggle and picker changes were already written to storeMap and stay.
                finish();
            }
        });
        // Turns the excess option on for a stored "1". Throws if "43" is missing from the map.
        if (storeMap.get("43").equals("1")) {
            // The excess handler's on branch writes no follow-up keys, so the stored "21" to "25"
            // are still intact when initStep3Data replays them below.
            findViewById(R.id.step3_is_excess_insure).performClick();
        }
        // Throws if any of "13", "15", "19" or "21" to "25" is missing, because their values
        // are compared with equals directly.
        initStep3Data(storeMap);
    }

    /**
     * 初始化选项数据
     */
    private void initStep3Data(Map<String, String> storeMap) {
        // 车辆损失险
        if (storeMap.get("13").equals("0") && isCarlossInsure) {
            // One click turns it off and writes "0" again. The click also hides the follow-up row
            // and clears "21".
            findViewById(R.id.step3_is_carloss_insure).performClick();
        }
        // 第三者责任险
        if (!TextUtils.isEmpty(storeMap.get("14"))) {
            // With "14" empty or missing, the default label "20万" is only shown, not written back
            // to storeMap.
            step3ThirdInsureTV.setText(storeMap.get("14"));
        } else {
            step3ThirdInsureTV.setText("20万");
        }
        // 车辆盗抢险
        if (storeMap.get("15").equals("0") && isCarStealedInsure) {
            findViewById(R.id.step3_is_carstealed_insure).performClick();
        }
        // 驾驶人座位责任险
        if (!TextUtils.isEmpty(storeMap.get("16"))) {
            step3DriverSeatInsureTV.setText(storeMap.get("16"));
        } else {
            // The "不投保" default is only displayed; "16" stays absent or empty in the map.
            step3DriverSeatInsureTV.setText("不投保");
        }
        // 乘客座位责任险
        if (!TextUtils.isEmpty(storeMap.get("17"))) {
            step3PassengerSeatInsureTV.setText(storeMap.get("17"));
        } else {
            step3PassengerSeatInsureTV.setText("不投保");
        }
        // 车辆玻璃破碎险 (a pick not yet confirmed waits in storeMapTemp and is shown)
        String glass = storeMapTemp.containsKey("18") ? storeMapTemp.get("18") : storeMap.get("18");
        // The label shows the pending pick when storeMapTemp has "18", so re-running this method
        // after a glass pick does not revert the label to the stored value.
        if (!TextUtils.isEmpty(glass)) {
            step3GalssBrokenInsureTV.setText(glass);
        } else {
            step3GalssBrokenInsureTV.setText("不投保");
        }
        // Rows "24" and "25" follow the stored seat and scratch choices as well as later picks.
        isDriverseat = !"不投保".equals(step3DriverSeatInsureTV.getText().toString());
        isPassengerseat = !"不投保".equals(step3PassengerSeatInsureTV.getText().toString());
        isCarscratch = !TextUtils.isEmpty(storeMap.get("20")) && !"不投保".equals(storeMap.get("20"));
        // 自燃
        if (storeMap.get("19").equals("0") && isIgniteInsure) {
            findViewById(R.id.step3_is_ignite_insure).performClick();
        }
        // 划痕险
        if (!TextUtils.isEmpty(storeMap.get("20"))) {
            // The scratch label is set after the ignite step but reads "20" directly, so the order
            // does not change what it shows.
            step3CarScratchTV.setText(storeMap.get("20"));
        } else {
            step3CarScratchTV.setText("不投保");
        }
        // 免事故车辆损失险
        if (storeMap.get("21").equals("1") && !isCarLoss2) {
            // One click turns it on and writes "1" again.
            findViewById(R.id.step3_is_carloss_insure2).performClick();
        }
        // 免事故车辆第三者责任险
        if (storeMap.get("22").equals("1") && !isThirdInsure2) {
            findViewById(R.id.step3_third_insure2).performClick();
        }
        // 免事故车辆盗抢险
        if (storeMap.get("23").equals("1") && !isCarStealedInsure2) {
            // If "15" was "0", the theft click above already wrote "23" as "0", so this check
            // cannot turn the theft follow-up back on; "21" works the same way after the car-loss
            // click.
            findViewById(R.id.step3_is_carstealed_insure2).performClick();
        }
        // 免事故车辆车上人员险
        if (storeMap.get("24").equals("1") && !isCarPeopleInsure2) {
            findViewById(R.id.step3_is_carpeople_insure2).performClick();
        }
        // 免事故车辆自燃损失险
        if (storeMap.get("25").equals("1") && !isIgnitInsure2) {
            // Each check tests the current flag as well as the map, so when pickers call this
            // method again the clicks fire only where map and flag disagree, and nothing is
            // toggled twice.
            findViewById(R.id.step3_is_ignite_insure2).performClick();
        }
    }

    // 当选择自燃或划痕险显示免事故车辆自燃损失险步骤
    private void changeIgnite_Carscratch(boolean isIgnite, boolean isCarscratch) {
        // Uses its parameters, which shadow the fields of the same names; callers pass the field
        // values. Example: ignite false and scratch true keeps row "25" shown and leaves "25"
        // untouched.
        if (isIgnite || isCarscratch) {
            findViewById(R.id.step3_is_ignite_insure2_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.step3_is_ignite_insure2_lay).setVisibility(View.GONE);
            // Runs even when "25" was already "0". This keeps the confirm button from setting "43"
            // because of a row that is not shown. Its toggle is turned off as well.
            storeMap.put("25", "0");
            if (isIgnitInsure2) {
                findViewById(R.id.step3_is_ignite_insure2).performClick();
            }
        }
    }

    // 弹出选择提示框
    private void showDailogForCars(final String[] strsName, final TextView displayTV, final String storeKey) {
        // Used only for the scratch picker, key "20": the picked label goes straight into
        // storeMap, isCarscratch is updated and row "25" is recomputed.
        selectDailog = new Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeMap.put(storeKey, strsName[which]);
                displayTV.setText(strsName[which]);
                // Compares the label just set, which is strsName[which]; each array passed from
                // onClick puts "不投保" first, at index 0.
                if (displayTV.getText().toString().equals("不投保")) {
                    isCarscratch = false;
                    changeIgnite_Carscratch(isIgnite, isCarscratch);
                } else {
                    isCarscratch = true;
                    changeIgnite_Carscratch(isIgnite, isCarscratch);
                }
                if (isExcessInsure) {
                    // While the excess option is on, re-runs the sync so labels and follow-up
                    // toggles are refreshed from storeMap after the pick.
                    initStep3Data(storeMap);
                }
            }
        }).create();
        selectDailog.show();
    }

    // 弹出选择提示框.乘客座位责任险
    private void showDailogForPassengerseatInsure(final String[] strsName, final TextView displayTV,
            final String storeKey) {
        // Updates only isPassengerseat and passes the current isDriverseat along, so row "24"
        // stays shown while either seat cover is picked.
        selectDailog = new Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeMap.put(storeKey, strsName[which]);
                displayTV.setText(strsName[which]);
                if (displayTV.getText().toString().equals("不投保")) {
                    isPassengerseat = false;
                } else {
                    isPassengerseat = true;
                }
                // Example: driver at "1万" and passenger at "不投保" gives true and false, so row "24"
                // stays shown.
                changeCarpeopleStep(isDriverseat, isPassengerseat);
                if (isExcessInsure) {
                    initStep3Data(storeMap);
                }
            }
        }).create();
        selectDailog.show();
    }

    // 弹出选择提示框.司机座位责任险
    private void showDailogForDriverseatInsure(final String[] strsName, final TextView displayTV, final String storeKey) {
        // Mirror of the passenger picker: writes "16", updates isDriverseat and recomputes row
        // "24" with the current passenger flag.
        selectDailog = new Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeMap.put(storeKey, strsName[which]);
                displayTV.setText(strsName[which]);
                if (displayTV.getText().toString().equals("不投保")) {
                    isDriverseat = false;
                } else {
                    isDriverseat = true;
                }
                changeCarpeopleStep(isDriverseat, isPassengerseat);
                if (isExcessInsure) {
                    initStep3Data(storeMap);
                }
            }
        }).create();
        selectDailog.show();
    }

    // 当选择司机或乘客座位显示免事故车辆车上人员险步骤
    private void changeCarpeopleStep(boolean isDriverseat, boolean isPassengerseat) {
        // Example: both seat picks at "不投保" hide row "24", write "24" as "0" and click its toggle
        // off if it was on.
        if (isDriverseat || isPassengerseat) {
            findViewById(R.id.step3_is_carpeople_insure2_lay).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.step3_is_carpeople_insure2_lay).setVisibility(View.GONE);
            storeMap.put("24", "0");
            if (isCarPeopleInsure2) {
                findViewById(R.id.step3_is_carpeople_insure2).performClick();
            }
        }
    }

    // 弹出选择提示框.第三者责任险
    private void showDailogForThirdInsure(final String[] strsName, final TextView displayTV, final String storeKey) {
        // Writes the third-party pick to "14" and decides whether follow-up row "22" is shown.
        selectDailog = new Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeMap.put(storeKey, strsName[which]);
                displayTV.setText(strsName[which]);
                // Choosing "不投保" for third party hides its follow-up row, clears "22" and turns
                // its toggle off. Any other choice only shows the row and leaves "22" as it is.
                if (displayTV.getText().toString().equals("不投保")) {
                    findViewById(R.id.step3_third_insure2_lay).setVisibility(View.GONE);
                    storeMap.put("22", "0");
                    if (isThirdInsure2) {
                        findViewById(R.id.step3_third_insure2).performClick();
                    }
                } else {
                    findViewById(R.id.step3_third_insure2_lay).setVisibility(View.VISIBLE);
                }
                if (isExcessInsure) {
                    initStep3Data(storeMap);
                }
            }
        }).create();
        selectDailog.show();
    }

    @Override
    public void onClick(View v) {
        // Maps each picker row to its options, label and key: third party "14", driver seat "16",
        // passenger seat "17", glass "18" and scratch "20".
        switch (v.getId()) {
            case R.id.step3_third_insure_lay:
                showDailogForThirdInsure(new String[] { "不投保", "50万", "30万", "15万", "10万", "5万" }, step3ThirdInsureTV,
                        "14");
                break;
            case R.id.step3_driverseat_insure_lay:
                showDailogForDriverseatInsure(new String[] { "不投保", "1万", "2万", "3万", "4万", "5万", "10万" },
                        step3DriverSeatInsureTV, "16");
                break;
            case R.id.step3_passengerseat_insure_lay:
                showDailogForPassengerseatInsure(new String[] { "不投保", "1万", "2万", "3万", "4万", "5万", "10万" },
                        step3PassengerSeatInsureTV, "17");
                break;
            case R.id.step3_galssbroken_insure_lay:
                // Glass uses the plain picker, the only one that writes into storeMapTemp rather
                // than storeMap.
                showDailog(new String[] { "不投保", "进口玻璃", "国产玻璃", }, step3GalssBrokenInsureTV, "18");
                break;
            case R.id.step3_carscratch_lay:
                showDailogForCars(new String[] { "不投保", "2000", "5000", "1万", "2万" }, step3CarScratchTV, "20");
                break;
            default:
                break;
        }
    }

    // 弹出选择提示框
    private void showDailog(final String[] strsName, final TextView displayTV, final String storeKey) {
        // Stores the pick in storeMapTemp instead of storeMap, so it counts only once the confirm
        // button merges it.
        selectDailog = new Builder(this).setItems(strsName, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                storeMapTemp.put(storeKey, strsName[which]);
                displayTV.setText(strsName[which]);
                if (isExcessInsure) {
                    // Passes storeMap, not storeMapTemp; initStep3Data reads storeMapTemp first
                    // for "18", so the glass label keeps the new pick.
                    initStep3Data(storeMap);
                }
            }
        }).create();
        selectDailog.show();
    }

}
