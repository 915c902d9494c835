/*
 * Works out contribution amounts from one base value and ten percentage rates, four for the person
 * and six for the company, and shows each amount and a total per side. The query button calls
 * query, which runs commitData once per row. commitData turns the base and that row's rate into a
 * formatted amount through getPercentage, shows it, and appends it to the person or company list.
 * addData then sums each list into its total field. Both lists are shared fields that query
 * replaces on every run, and any bad input ends the run and shows the warning view.
 */
package com.ralvitor.bpal.toolbox;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**社保计算器*/
public class ToolsSocialSearchAct extends BaseActivity implements View.OnClickListener { 
    /**
     * Flags for commitData that choose which total list an amount is added to.
     */
    private final static int PERSON = 0;
    private final static int COMPANY = 1;
    private TextView all_person_Text;
    private TextView all_company_Text;
	private TextView old_person_Text;
	private TextView med_person_Text;
	private TextView lose_person_Text;
	private TextView fund_person_Text;
	private TextView old_company_Text;
	private TextView med_company_Text;
	private TextView lose_company_Text;
	private TextView hurt_company_Text;
	private TextView born_company_Text;
	private TextView fund_company_Text;
	
	private TextView warn; 
 
	/**
	 * One base field is shared by all ten rows, so each row is its own rate applied to the same
	 * base.
	 */
	private EditText base_Edit;
    private EditText old_person_Edit;
    private EditText med_person_Edit;
    private EditText lose_person_Edit;
    private EditText fund_person_Edit;
    private EditText old_company_Edit;
    private EditText med_company_Edit;
    private EditText lose_company_Edit;
    private EditText hurt_company_Edit;
    private EditText born_company_Edit;
    private EditText fund_company_Edit;

	// 个人、单位各项缴费金额
    private List<String> personAllList;
    /**
     * query replaces both lists at the start of each run, so a total never includes amounts from
     * an earlier query.
     */
    private List<String> companyAllList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
	}

	/**
	 * The layout must be set before any findViewById call, or every lookup below finds nothing.
	 */
	private void initView() {
        setContentView(R.layout.tools_ssocialsearch); 
		
		findViewById(R.id.search_back_id).setOnClickListener(this);
		findViewById(R.id.query).setOnClickListener(this);
		
        base_Edit = (EditText) findViewById(R.id.base_pay);
        
        old_person_Edit= (EditText) findViewById(R.id.old_person_pay_edit);
        old_person_Text = (TextView) findViewById(R.id.old_person_pay_text);
        med_person_Edit= (EditText) findViewById(R.id.med_person_pay_edit);
        med_person_Text = (TextView) findViewById(R.id.med_person_pay_text);
        lose_person_Edit= (EditText) findViewById(R.id.lose_person_pay_edit);
        lose_person_Text = (TextView) findViewById(R.id.lose_person_pay_text);
        fund_person_Edit= (EditText) findViewById(R.id.fund_person_pay_edit);
        fund_person_Text = (TextView) findViewById(R.id.fund_person_pay_text);
        
        old_company_Edit= (EditText) findViewById(R.id.old_company_pay_edit);
        old_company_Text = (TextView) findViewById(R.id.old_company_pay_text);
        med_company_Edit= (EditText) findViewById(R.id.med_company_pay_edit);
        med_company_Text = (TextView) findViewById(R.id.med_company_pay_text);
        lose_company_Edit= (EditText) findViewById(R.id.lose_company_pay_edit);
        lose_company_Text = (TextView) findViewById(R.id.lose_company_pay_text);
        hurt_company_Edit= (EditText) findViewById(R.id.hurt_company_pay_edit);
        hurt_company_Text = (TextView) findViewById(R.id.hurt_company_pay_text);
        born_company_Edit= (EditText) findViewById(R.id.bear_company_pay_edit);
        born_company_Text = (TextView) findViewById(R.id.bear_company_pay_text);

        
        fund_company_Edit= (EditText) findViewById(R.id.fund_company_pay_edit);
        fund_company_Text = (TextView) findViewById(R.id.fund_company_pay_text);
        all_person_Text = (TextView) findViewById(R.id.all_person_pay);
        all_company_Text = (TextView) findViewById(R.id.all_copany_pay);
        warn = (TextView) findViewById(R.id.warning);
        
        
	}
	
	/**
	 * Both arguments are parsed as doubles, and percent is a percent. For example, base 5000 and
	 * percent 8 give 5000*8/100 = 400, shown as "400.00". A blank or non-numeric field throws
	 * NumberFormatException, and query catches it.
	 */
	private String getPercentage(String base , String percent){
		double baseValue = Double.parseDouble(base);
		double percentValue = Double.parseDouble(percent);
		double result = baseValue*percentValue/100;
		// The US symbols keep '.' as the decimal separator on any device locale, so addData can
		// parse the string back with Double.parseDouble. The pattern always gives two decimals but
		// no leading zero below 1: 0.5 shows as ".50".
		DecimalFormat format = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
		return format.format(result); 
	}
    /**
     * Sums the strings that are already rounded and shown, so the total always matches the shown
     * rows: "400.00" and "100.00" give "500.00". An empty list gives 0, shown as ".00".
     */
    private void addData(TextView tv, List<String> list) {
    	DecimalFormat format = new DecimalFormat("##.00", new DecimalFormatSymbols(Locale.US));
    	double result=0;
    	for(String amount:list){
    		result +=Double.parseDouble(amount);
    	}

		tv.setText(format.format(result));
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.search_back_id:
			finish();
			break;
		case R.id.query:
			query();
			break;

		default:
			break;
		}
		
	}
	/**
	 * Rows are written one at a time. If, say, the third person rate is blank, the first two rows
	 * already show new amounts, later rows keep their old text, neither total is updated, and the
	 * catch shows the warning.
	 */
	private void query(){
		try {
			warn.setVisibility(View.GONE);
			personAllList = new ArrayList<String>();
			companyAllList = new ArrayList<String>();
			// The base text is read and parsed again on every call, so a blank base fails on this
			// first row.
			commitData(base_Edit,old_person_Edit,old_person_Text,PERSON);
			commitData(base_Edit,med_person_Edit,med_person_Text,PERSON);
			commitData(base_Edit,lose_person_Edit,lose_person_Text,PERSON);
			commitData(base_Edit,fund_person_Edit,fund_person_Text,PERSON);	
			
			commitData(base_Edit,old_company_Edit,old_company_Text,COMPANY);
			commitData(base_Edit,med_company_Edit,med_company_Text,COMPANY);
			commitData(base_Edit,lose_company_Edit,lose_company_Text,COMPANY);
			commitData(base_Edit,hurt_company_Edit,hurt_company_Text,COMPANY);	
			commitData(base_Edit,born_company_Edit,born_company_Text,COMPANY);
			commitData(base_Edit,fund_company_Edit,fund_company_Text,COMPANY);
			
			// Totals are only reached after all ten rows have parsed.
			addData(all_person_Text, personAllList);
			addData(all_company_Text, companyAllList);
		} catch (Exception e) {
			// 输入无效时显示提示
			warn.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Any flag value other than PERSON or COMPANY still shows the amount but adds it to neither
	 * total.
	 */
	private void commitData(EditText base ,EditText percentage , TextView amountText,int flag){
		String amount = getPercentage(base.getText().toString(), percentage.getText().toString());
		amountText.setText(amount);
		if (flag == PERSON) {
			personAllList.add(amount);
		} else if (flag == COMPANY) {
			companyAllList.add(amount);
		}
		
	}

}
