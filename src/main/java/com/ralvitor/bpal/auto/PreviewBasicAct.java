/*
 * Lets the user review and edit the basic policy fields: city, insurance company, business start
 * date, whether to insure, and insure start date. These are kept in a string map under keys "5",
 * "1", "2", "3" and "4". Every edit is staged in storeMapTemp and copied into the shared
 * AutoInsuranceQueryAct.storeMap only when the confirm view is clicked, so going back discards it.
 * When the intent carries an order, the fields are filled from that order's own map and editing is
 * switched off. Picking a city takes two steps: a province list, then an asynchronous CityManager
 * request whose result or error is posted to mHandler, which builds the city list.
 */
package com.ralvitor.bpal.auto;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.db.Store;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.MyOrderInfo;
import com.ralvitor.logic.CityListInfo;
import com.ralvitor.logic.CityManager;
import com.ralvitor.logic.IDataCallback;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class PreviewBasicAct extends BaseActivity implements View.OnClickListener{
	/**
	 * Mirrors the insure check state. It starts true and only the insure click listener flips it,
	 * staging "3" at the same time.
	 */
	private boolean step1IsInsure = true;
	private TextView step1CityTV,step1CompanyTV,step1BussinessStratTV,step1InsureStartTV; 
	private DatePickerDialog datePickerDailog;
	private AlertDialog selectDailog;
	private Dialog cityDialog;
	private Map<String,String> storeMapTemp=new HashMap<String, String>();//保存临时的数据，当点击确定时才放入到storeMap进行存储
	private String  pickedDate="";//保存永久信息中临时日期的数据
	/**
	 * Non-null only when an "orderInfo" extra was passed; it switches the screen into read-only
	 * mode.
	 */
	private MyOrderInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_basic_information);
		// Yields null when no such extra was sent, which selects the editable path below.
		info=(MyOrderInfo)(getIntent().getSerializableExtra("orderInfo"));
		initStep1View();
	}
	private void initStep1View(){
		step1CityTV=(TextView)findViewById(R.id.step1CityTV);
		findViewById(R.id.step1_city).setOnClickListener(this);
		step1CompanyTV=(TextView)findViewById(R.id.step1_compay_display);
		step1BussinessStratTV = (TextView)findViewById(R.id.step1_bussiness_start_display);
		step1InsureStartTV = (TextView)findViewById(R.id.step1_insure_start_display);
		findViewById(R.id.step1_company).setOnClickListener(this);
		findViewById(R.id.step1_bussiness_start).setOnClickListener(this);
		final LinearLayout insure_start = (LinearLayout)findViewById(R.id.step1_insure_start);
		//默认投保
		findViewById(R.id.step1_is_insure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is flipped before the branch, so the first click always goes from
				// insured to not insured, and the staged "3" becomes "0"; the next click stages
				// "1" again.
				step1IsInsure = !step1IsInsure;
				if(step1IsInsure){
					storeMapTemp.put("3", "1");
					findViewById(R.id.step1_insure_text).setVisibility(View.VISIBLE);
					findViewById(R.id.step1_not_insure_text).setVisibility(View.GONE);
					insure_start.setVisibility(View.VISIBLE);
				}else{
					storeMapTemp.put("3", "0");
					findViewById(R.id.step1_insure_text).setVisibility(View.GONE);
					findViewById(R.id.step1_not_insure_text).setVisibility(View.VISIBLE);
					insure_start.setVisibility(View.GONE);
					step1InsureStartTV.setText("");
				}
			}
		});
		findViewById(R.id.step1_insure_start).setOnClickListener(this);
		findViewById(R.id.preview_change_sure).setOnClickListener(this);
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// With no order, values come from the shared editing map; with an order, they come from
		// its own map and the screen is locked.
		if(info==null){
			initStep1Data(AutoInsuranceQueryAct.storeMap);
		}else{
			initDataAndlockItem();
		}
		
		
	}
	/**
	 * Linear scan of parallel arrays. It returns the name at the index whose id equals key, the
	 * last match if ids repeat, or "" when nothing matches. name must be at least as long as id.
	 */
	private String  getValue(String key,String[] id,String[] name){
		String result="";
		for(int i=0;i<id.length;i++){
			if(id[i].equals(key)){
				result=name[i];
			}
		}
		return result;
	}
	private void initStep1Data(Map<String,String> map){
		// The city text is filled only when a city id ("5") is already set. The name comes from
		// the stored "CityName" value in edit mode, or from the order in locked mode.
		if(!TextUtils.isEmpty(map.get("5"))){
			if(info==null){
				step1CityTV.setText(Store.gets(this, "CityName", ""));
			}else{
				step1CityTV.setText(info.city_2nd_name);
			}
		}
		if(!TextUtils.isEmpty(map.get("1"))){
			// Without a parties list the company name is unknown and left empty.
			if(LaunchActivity.partiesId!=null){
				step1CompanyTV.setText(getValue(map.get("1"), LaunchActivity.partiesId, LaunchActivity.partiesName));
			}else{
				step1CompanyTV.setText("");
			}
		}else{
			// With no company chosen yet, the first party is shown and its id is staged, so
			// confirming saves it as the default.
			if(LaunchActivity.partiesName!=null&&LaunchActivity.partiesName.length!=0){
				step1CompanyTV.setText(LaunchActivity.partiesName[0]);
				storeMapTemp.put("1", LaunchActivity.partiesId[0]);
			}else{
				step1CompanyTV.setText("");
			}
		}
		if(!TextUtils.isEmpty(map.get("2"))){
			step1BussinessStratTV.setText(map.get("2"));
		}else{
			step1BussinessStratTV.setText("");
		}
		if(!TextUtils.isEmpty(map.get("3"))){
			// A stored value other than "1" means not insured. performClick runs the toggle
			// listener, which updates the views and stages "0"; it only clicks while the state is
			// still insured.
			if(!"1".equals(map.get("3"))){
				if(step1IsInsure){
					findViewById(R.id.step1_is_insure).performClick();
				}
			}
		}else{
			// With no stored value the screen stays insured and stages "1".
			storeMapTemp.put("3", "1");
		}
		if(!TextUtils.isEmpty(map.get("4"))){
			step1InsureStartTV.setText(map.get("4"));
		}else{
			step1InsureStartTV.setText("");
		}
	}
	
	private void initDataAndlockItem(){
		// Values are loaded first and then every edit entry is detached. The confirm view is
		// hidden, so anything staged while loading never reaches the shared map.
		initStep1Data(info.storeMap);
		step1CityTV.setEnabled(false);
		findViewById(R.id.step1_city).setOnClickListener(null);
		findViewById(R.id.step1_company).setOnClickListener(null);
		findViewById(R.id.step1_bussiness_start).setOnClickListener(null);
		findViewById(R.id.step1_insure_start).setOnClickListener(null);
		findViewById(R.id.preview_change_sure).setVisibility(View.GONE);//将按钮隐藏
		((CheckBox)findViewById(R.id.step1_is_insure)).setClickable(false);
	}
	
	/**
	 * 进行条目的点击
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.step1_city:
			createCityDialog();
			// createCityDialog keeps an open dialog and otherwise builds a fresh province list, so
			// cityDialog is set before show().
			cityDialog.show();
			break;
		case R.id.step1_company://使用dialog来提供选项
			// Without a parties list there is nothing to choose from.
			if(LaunchActivity.partiesName!=null&&LaunchActivity.partiesName.length!=0){
				showDailog(LaunchActivity.partiesName, LaunchActivity.partiesId, step1CompanyTV,"1");
			}
			break;
		case R.id.step1_bussiness_start:
			showDatePicker(step1BussinessStratTV,"2");
			break;
		case R.id.step1_insure_start:
			showDatePicker(step1InsureStartTV,"4");
			break;
		case R.id.preview_change_sure:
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
		// Only keys that were staged, either by the user or as defaults on load, are overwritten;
		// other keys of the shared map are kept.
		AutoInsuranceQueryAct.storeMap.putAll(storeMapTemp);
		finish();
	}
	
/**
 * 显示日期设置dialog，当日期改变时将返回value
 */
	private void showDatePicker(final TextView tv,final String storeKey){
		//永久信息中点击日期后将临时信息进行清空
		pickedDate = "";
		// The picker opens on today's date.
		Calendar c = Calendar.getInstance();
		datePickerDailog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
			
			@Override
			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// Calendar months are zero-based, so one is added: monthOfYear 0 and day 7 give
				// "<year>-01-07".
				pickedDate = String.format("%s-%02d-%02d",year,monthOfYear+1,dayOfMonth);
				storeMapTemp.put(storeKey, pickedDate);
				tv.setText(pickedDate);
				
			}
		}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		datePickerDailog.show();
	}
	
	/**
	 * 显示dilog对话框
	 * @param strsName
	 * @param strsId
	 * @param displayTV
	 * @param storeKey
	 */
	private void showDailog(final String strsName[],final String strsId[],final TextView displayTV,final String storeKey ){
		// Items are shown by name and a tap stages the id at the same index, so strsName and
		// strsId must be parallel.
		selectDailog = new AlertDialog.Builder(this).setItems(strsName,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				//将map中的值替换掉,dialog中点击确定进行修改
				storeMapTemp.put(storeKey, strsId[which]);
				displayTV.setText(strsName[which]);
			}
		}).create();
		selectDailog.show();
	}
	
	private void createCityDialog() {
		// An open dialog is reused. Otherwise the province list is rebuilt, which also replaces
		// any city list the handler left in cityDialog.
		if (cityDialog == null || !cityDialog.isShowing()) {
			cityDialog = new AlertDialog.Builder(this)
					.setTitle("请选择省")
					.setInverseBackgroundForced(true)
					.setItems(new String[] { "上海" },
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// 选择城市市
									CityManager.getCities("2",
											new IDataCallback<BaseListInfo<CityListInfo>>() {

												@Override
												public void onError(String reason) {
													mHandler.sendMessage(mHandler.obtainMessage(3, reason));
												}

												@Override
												public void onGetData(
														BaseListInfo<CityListInfo> data) {
													mHandler.sendMessage(mHandler
															.obtainMessage(
																	2,
																	data));

												}
											});
								}
							}).create();

		}
	}
	/**
	 * 城市列表数据data
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2:
				final BaseListInfo<CityListInfo> data = (BaseListInfo<CityListInfo>) msg.obj;
				int i = 0;
				// The array is sized by data.size() but filled from data.list, so both must agree
				// on the count.
				final String cityArray[] = new String[data.size()];
				for (CityListInfo city : data.list) {
					cityArray[i++] = city.name;
				}
				try {
					cityDialog = new AlertDialog.Builder(PreviewBasicAct.this)
					.setTitle("请选择市")
					.setInverseBackgroundForced(true)
					.setItems(
							cityArray,
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int which) {
									// Choosing a city shows its name, saves it as "CityName" for
									// later loads, and stages its id under "5".
									step1CityTV.setText(data.get(which).name);
									// 添加选择的市进行存储
									Store.puts(PreviewBasicAct.this,
											"CityName", data.get(which).name);
									//点击确定按钮，将数据设置到存储数据中去
									storeMapTemp.put("5", data.get(which).id);

								}
							}).show();
				} catch (WindowManager.BadTokenException e) {
					// 界面已关闭时忽略
				}
				
				
				break;
			case 3:
				showToast((String) msg.obj);
				break;
			}
		}

	};
}
