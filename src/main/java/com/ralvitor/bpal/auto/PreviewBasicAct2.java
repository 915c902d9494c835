/*
 * Shows the basic policy fields of an existing order read-only, taking them from the map of the
 * MyOrderInfo passed as the "orderInfo" extra. The only active control is back, which closes the
 * screen.
 */
package com.ralvitor.bpal.auto;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.MyOrderInfo;

import java.util.HashMap;
import java.util.Map;

public class PreviewBasicAct2 extends BaseActivity {
	private boolean step1IsInsure = true;
	private TextView step1CityTV,step1CompanyTV,step1BussinessStratTV,step1InsureStartTV; 
	private AlertDialog selectDailog;
	private Map<String,String> storeMapTemp=new HashMap<String, String>();//保存临时的数据，当点击确定时才放入到storeMap进行存储
	private MyOrderInfo info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.preview_basic_information_2);
		info=(MyOrderInfo)(getIntent().getSerializableExtra("orderInfo"));
		// Requires the "orderInfo" extra; its map supplies every value shown except the city name,
		// which comes from the order itself.
		initView(info.storeMap);
	}
	private void initView(Map<String, String> map){
		((TextView)findViewById(R.id.step1CityTV)).setText(info.city_2nd_name);
		if(!TextUtils.isEmpty(map.get("1"))){
			// Without a parties list the company field keeps its layout text.
			if(LaunchActivity.partiesId!=null){
				((TextView)findViewById(R.id.step1_compay_display)).setText(getValue(map.get("1"), LaunchActivity.partiesId, LaunchActivity.partiesName));
			}
		}
		((TextView)findViewById(R.id.step1_bussiness_start_display)).setText(map.get("2"));	
		// Key "3" must be present: "1" shows the insured label, and any other value shows the
		// not-insured one.
		if(map.get("3").equals("1")){
			((TextView)findViewById(R.id.step1_insure_text)).setText("投保");
		}else{
			((TextView)findViewById(R.id.step1_insure_text)).setText("不投保");
		}
		((TextView)findViewById(R.id.step1_insure_start_display)).setText(map.get("4"));
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	/**
	 * Returns the name at the last index whose id equals key, or "" if none match; name must be at
	 * least as long as id.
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

}
