/*
 * Lets the user edit the vehicle details in the shared AutoInsuranceQueryAct.storeMap: plate "6",
 * new-car flag "7", registration year-month "8", model "9", engine number "10" and frame number
 * "11", which is also written to "12". Values are loaded from the shared map on open and edits are
 * staged in storeMapTemp. Confirming validates the fields before copying the staged values over
 * and closing the screen. The registration date comes from a date dialog whose day column is
 * hidden and whose result is clamped so it is no later than the current month.
 */
package com.ralvitor.bpal.auto;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.MyOrderInfo;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PreviewCarAct extends BaseActivity implements View.OnClickListener{
	private TextView step2CarRegistStartTV; 
	private EditText step2CarNumET,step2CarTypeET,step2CarEngineET,step2CarFrameET;
	private String step2CityId = "";
	private String step2CityName = "";
	/**
	 * False means a used car with a plate. The toggle listener flips it and stages "7" as "0" for
	 * new or "1" for used.
	 */
	private boolean step2IsNewCar = false;
	private Dialog datePickerDailogYM;
	private Dialog cityDialog;
	private Map<String,String> storeMapTemp=new HashMap<String, String>();//保存临时的数据，当点击确定时才放入到storeMap进行存储
	private MyOrderInfo info;
	private Context mContext;
	/**
	 * Row holding the plate field; it is hidden for new cars.
	 */
	private LinearLayout carnum_lin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext=this;
		setContentView(R.layout.preview_car_information);
		initStep2View();
	}
	
	private void initStep2View(){
		step2CarNumET = (EditText)findViewById(R.id.step2_car_num);
		step2CarTypeET= (EditText)findViewById(R.id.step2_car_type); 
		step2CarEngineET = (EditText)findViewById(R.id.step2_engine_num);
		step2CarFrameET = (EditText)findViewById(R.id.step2_car_frame_num);
		carnum_lin = (LinearLayout)findViewById(R.id.step2_car_num_lay);
		findViewById(R.id.step2_is_new).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				step2IsNewCar = !step2IsNewCar;
				// A new car hides and clears the plate, so the plate check on confirm is skipped.
				if(step2IsNewCar){
					//新车
					storeMapTemp.put("7", "0");
					findViewById(R.id.step2_new_text).setVisibility(View.VISIBLE);
					findViewById(R.id.step2_not_new_text).setVisibility(View.GONE);
					carnum_lin.setVisibility(View.GONE);
					step2CarNumET.setText("");
				}else{
					storeMapTemp.put("7", "1");
					findViewById(R.id.step2_new_text).setVisibility(View.GONE);
					findViewById(R.id.step2_not_new_text).setVisibility(View.VISIBLE);
					carnum_lin.setVisibility(View.VISIBLE);
				}
			}
		});
		findViewById(R.id.step2_car_regist_date_lay).setOnClickListener(this);
		
		step2CarRegistStartTV = (TextView)findViewById(R.id.step2_car_regist_start_tv);
		
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.preview_change_sure).setOnClickListener(this);
		// Loaded after all listeners are set, because a stored new-car flag is applied by clicking
		// the toggle.
		initStep2Data(AutoInsuranceQueryAct.storeMap);
	}
	private void initStep2Data(Map<String, String> map){
		if(!TextUtils.isEmpty(map.get("6"))){
			step2CarNumET.setText(map.get("6"));
		}
		// step2IsNewCar starts false, so one click turns it on and stages "7" as "0". Any other
		// value keeps the used-car default without staging anything.
		if("0".equals(map.get("7"))){
			findViewById(R.id.step2_is_new).performClick();
		}
		//车辆注册登记年月
		if(!TextUtils.isEmpty(map.get("8"))){
			step2CarRegistStartTV.setText(map.get("8"));
		}
		if(!TextUtils.isEmpty(map.get("9"))){
			step2CarTypeET.setText(map.get("9"));
		}       
		if(!TextUtils.isEmpty(map.get("10"))){
			step2CarEngineET.setText(map.get("10"));
		}        
		if(!TextUtils.isEmpty(map.get("11"))){
			step2CarFrameET.setText(map.get("11"));
		}
	}
	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.step2_car_regist_date_lay:
			showDatePickerYM(step2CarRegistStartTV,"8");
			break;
		case R.id.preview_change_sure:
			//点击确定时需要将数据进行保存
			changeMap();
			break;
		default:
			break;
	}
	}
	
	
	/**
	 * 修改map
	 */
	private void changeMap(){
		// Checks run in screen order and stop at the first empty field, each with its own toast,
		// and nothing is staged or saved until all of them pass. For example, a new car with no
		// model toasts about the model even though its plate is empty.
		if(TextUtils.isEmpty(step2CarNumET.getText())&&!step2IsNewCar){
			Toast.makeText(this, "车牌号不能为空", Toast.LENGTH_SHORT).show();
		}else{
			if(TextUtils.isEmpty(step2CarRegistStartTV.getText())){
				Toast.makeText(this, "车辆注册登记年月不能为空", Toast.LENGTH_SHORT).show();
			}else{
				if(TextUtils.isEmpty(step2CarTypeET.getText())){
					Toast.makeText(this, "车辆型号不能为空", Toast.LENGTH_SHORT).show();
				}else{
					if(TextUtils.isEmpty(step2CarEngineET.getText())){
						Toast.makeText(this, "发动机号不能为空", Toast.LENGTH_SHORT).show();
					}else{
						if(TextUtils.isEmpty(step2CarFrameET.getText())){
							Toast.makeText(this, "车架号不能为空", Toast.LENGTH_SHORT).show();
						}else{
							// Text fields are trimmed and the date is taken as picked; the frame
							// number is written under both "11" and "12".
							storeMapTemp.put("6", step2CarNumET.getText().toString().trim());
							storeMapTemp.put("8", step2CarRegistStartTV.getText().toString());
							storeMapTemp.put("9", step2CarTypeET.getText().toString().trim());
							storeMapTemp.put("10", step2CarEngineET.getText().toString().trim());
							storeMapTemp.put("11", step2CarFrameET.getText().toString().trim());
							storeMapTemp.put("12", step2CarFrameET.getText().toString().trim());
							// "7" is only staged if the toggle was clicked, either by the user or
							// when loading "0"; otherwise the shared map keeps its earlier value.
							AutoInsuranceQueryAct.storeMap.putAll(storeMapTemp);	
							finish();
						
						}	
					}
				}
			}
		
		}
	}
	
	private void showDatePickerYM(final TextView tv,final String storeKey){
		Calendar c = Calendar.getInstance();
		// Opens on today's date; only the year and month affect the result.
		DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				//这里是设置注册登记的年份是从小于等于系统时间
				Calendar cal = Calendar.getInstance();
				int pickedYear = year;
				int pickedMonth = monthOfYear;
				// A picked date in the future is pulled back to the current year and month, e.g.
				// picking 2030-05 in 2024-03 stores "2024-03". A past year keeps its month.
				if(year>cal.get(Calendar.YEAR)){
					pickedYear = cal.get(Calendar.YEAR);
				}
				// The month is clamped only in the current year, which includes a future year that
				// has just been pulled back.
				if(pickedYear==cal.get(Calendar.YEAR)&&monthOfYear>cal.get(Calendar.MONTH)){
					pickedMonth = cal.get(Calendar.MONTH);
				}
				// Months are zero-based, so one is added: pickedMonth 2 gives "<year>-03".
				String pickedDate = String.format("%s-%02d",pickedYear,pickedMonth+1);
				storeMapTemp.put(storeKey, pickedDate);
				tv.setText(pickedDate);
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePickerDialog.show();
		// Hides the third child of the picker's first child so only year and month can be picked.
		// This relies on the platform's DatePicker layout; where it has no such child, the day
		// stays visible and is ignored.
		DatePicker dp = findDatePicker((ViewGroup) datePickerDialog.getWindow().getDecorView());
		  if (dp != null && ((ViewGroup) dp.getChildAt(0)).getChildAt(2) != null) {  
		   ((ViewGroup) dp.getChildAt(0)).getChildAt(2).setVisibility(View.GONE);  
		  }
	}
	
	/**
	 * Depth-first search through the view tree in child order. It returns the first DatePicker
	 * found, or null when there is none or group is null.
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
	
}
