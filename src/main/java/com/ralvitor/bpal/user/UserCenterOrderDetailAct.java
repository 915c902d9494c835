/*
 * Shows one insurance order passed in as the "orderInfo" extra and lets the user act on it
 * according to its status code. onCreate calls one of status0 to status5, and each of them shows
 * or hides sections of the layout, fills text and binds buttons. Order actions go out through
 * handleOrder. The result comes back through onGetData or onError into handler, which shows a
 * toast and closes the screen on success. For an order awaiting payment, the pay button first
 * requests a signature, and mHandler passes the returned digest to the UnionPay plugin. The
 * receiver field and the registerReceiver flag track the broadcast receiver that status2 registers
 * for the payment result, and the back paths and onDestroy clear it.
 */
package com.ralvitor.bpal.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.bpal.auto.AutoInsuranceQueryAct;
import com.ralvitor.bpal.auto.PreviewBasicAct2;
import com.ralvitor.bpal.auto.PreviewCarAct2;
import com.ralvitor.bpal.auto.PreviewDeclare;
import com.ralvitor.bpal.auto.PreviewInsureInformationAct2;
import com.ralvitor.bpal.auto.PreviewInsureSettingAct2;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.MyOrderInfo;
import com.ralvitor.http.info.UnionRsaSignInfo;
import com.unionpay.UPPayAssist.UPPayAssist;
import com.unionpay.utils.PayResultReceiver;
import com.unionpay.utils.UPPayUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 订单详情页面
 *
 */
public class UserCenterOrderDetailAct extends BaseActivity implements View.OnClickListener,IHttpCallback {
	/**
	 * 全局变量
	 */
	public final static String SP_ID_NUM = "0215"; // 银联支付SP_ID
	/**
	 * This and SP_ID_NUM are passed unchanged to UPPayAssist.startPay together with the signed
	 * data.
	 */
	public final static String SYS_PROVIDE_ID = "11102900"; // 系统提供方标示
	private final String tag = "UserCenterOrderDetailAct";
	private CheckBox checkBox;
	private Context context;
	/**
	 * The waiting dialog shown by the pay button; mHandler dismisses it when either the signature
	 * or an error arrives.
	 */
	private AlertDialog mdialog;

	
	/**
	 * Comes from the intent extra; it is forwarded unchanged to every preview and query screen
	 * opened from onClick.
	 */
	private MyOrderInfo info;//订单信息
	/**
	 * Copy of info.status; onCreate picks the view setup from it, and onClick checks it again
	 * before accepting a quote.
	 */
	private String status = "";//当前状态
	/**
	 * Set in onClick just before handleOrder, which sends it as the operation parameter.
	 */
	private String opstr = "";//取消/接受/支付/重新报价
	private String infostr = "";
	/**
	 * Mirrors the declaration checkbox; it is only enforced when the status is "1".
	 */
	private boolean isSure = false;//保险声明，同意或不同意
	/**
	 * 资源
	 */	
	public String[] partiesId = LaunchActivity.partiesId;
	/**
	 * Parallel to partiesId: the name at index i belongs to the id at index i, which getValue
	 * relies on.
	 */
	public String[] partiesName = LaunchActivity.partiesName;
	/**
	 * 异步回调
	 */
	private Handler handler = new Handler(){
		// The no-argument Handler binds to the looper of the thread that creates the activity, so
		// the toast and finish run there whatever thread the HTTP callback uses. Code 1 closes the
		// screen after a successful order operation; -1 keeps the screen open and shows the
		// reason.
		public void handleMessage(android.os.Message msg) {
			if (msg.what == 1) {
				showToast("操作成功");
				finish();
			} else if (msg.what == -1) {
				showToast(msg.obj.toString());
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Kept for building the AlertDialog inside the pay button's anonymous listener.
		context = this;
		setContentView(R.layout.user_center_order_detail);
		
		// The back button does the same receiver cleanup as onBackPressed.
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// receiver is only non-null after status2 registered it; clearing it here keeps
				// onDestroy from unregistering it a second time.
				if(receiver!=null){
					unregisterReceiver(receiver);
					receiver = null;
				}
				// Reset so that a later status2 setup registers a fresh receiver.
				registerReceiver=true;
			}
		});
		/**
		 * 视图赋值
		 */
		info = (MyOrderInfo) getIntent().getSerializableExtra("orderInfo");
		// A status outside "0" to "5" matches no branch and leaves the layout as inflated, with no
		// buttons bound.
		status = info.status;
		if("0".equals(status)) {
			status0();
		} else if("1".equals(status)) {
			status1();
		} else if("2".equals(status)) {
			status2();
		} else if("3".equals(status)) {
			status3();
		}else if("4".equals(status)) {
			status4();
		}else if("5".equals(status)) {
			status5();
		}
		// The four preview rows are bound for every status; each opens a screen showing part of
		// the same order.
		if(info != null) {
			findViewById(R.id.preview_base).setOnClickListener(this);
			findViewById(R.id.preview_car_infomation).setOnClickListener(this);
			findViewById(R.id.preview_insure_setting).setOnClickListener(this);
			findViewById(R.id.preview_insure_information).setOnClickListener(this);
		}
	}
	
	@Override
	public void onBackPressed() {
	
		// Unregisters before super.onBackPressed finishes the activity, then clears the reference
		// so onDestroy skips it.
		if(receiver!=null){
			unregisterReceiver(receiver);
			receiver = null;
		}
			registerReceiver=true;
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Covers exits other than back, such as the system finishing the activity while the
		// receiver is still registered.
		if(receiver!=null){
			unregisterReceiver(receiver);
		
		}
	}
	
	private void handleOrder() {
		// The parameters are the order number, the current status, the operation text set in
		// opstr, and an empty fourth value. This activity receives the reply through its own
		// onGetData and onError.
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.PROCESS_ORDER);
		task.setParams(new String[]{info.order_no, info.status, opstr, ""});
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	/**
	 * The returned data is ignored; any reply that reaches here counts as success.
	 */
	public void onGetData(Object[] data) {
		handler.sendEmptyMessage(1);
	}

	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}
	
	/**
	 * 通过Key取到value
	 * @param key
	 * @param ids
	 * @param names
	 * @return
	 */
	private String getValue(String key, String[] ids, String[] names) {
		// Scans every id and keeps the last match. It returns an empty string when ids is null or
		// nothing matches, and names must be at least as long as ids. Example: key "B", ids
		// {"A","B"} and names {"X","Y"} give "Y".
		String name = "";
		for (int i = 0; ids != null && i < ids.length; i++) {
			if (ids[i].equals(key)) {
				name = names[i];
			}
		}
		return name;
	}
	
	/**
	 * Fills the quotation section from storeMap and shows each empty amount as 0. Example:
	 * "40"="950", "41"="300" and "42"="" show 0, 950 and 300, with a total of 1250 from sum. The
	 * company name is looked up from the id under key "1".
	 */
	private void showBaoJiaDetial() {
		findViewById(R.id.money_detail_text).setVisibility(View.VISIBLE);
		findViewById(R.id.money_detail_value).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.business_money_text)).setText("￥ "+(TextUtils.isEmpty(info.storeMap.get("42"))?0:info.storeMap.get("42")));
		((TextView)findViewById(R.id.force_money_text)).setText("￥ "+(TextUtils.isEmpty(info.storeMap.get("40"))?0:info.storeMap.get("40")));
		((TextView)findViewById(R.id.car_money_text)).setText("￥ "+(TextUtils.isEmpty(info.storeMap.get("41"))?0:info.storeMap.get("41")));
		((TextView)findViewById(R.id.totle_money_text)).setText("￥ "+sum(info.storeMap.get("40"), info.storeMap.get("41"), info.storeMap.get("42") ));
		((TextView)findViewById(R.id.company_name)).setText(getValue(info.storeMap.get("1"),partiesId,partiesName));
	}
	
	/**
	 * Hides the quotation amounts for statuses where no quote is shown.
	 */
	private void goneBaoJiaDetial() {
		findViewById(R.id.money_detail_text).setVisibility(View.GONE);
		findViewById(R.id.money_detail_value).setVisibility(View.GONE);

	}
	
	/**
	 * Hides the policy section for every status except 4.
	 */
	private void goneBaoDanDetial() {
		findViewById(R.id.insurance_detail_text).setVisibility(View.GONE);
		findViewById(R.id.insurance_detail_value).setVisibility(View.GONE);
	}
	

	
	/**
	 * Shows the issued policy. Amounts fall back to "0" through getMapIntValue, the number under
	 * "39" falls back to an empty string, and the value under "37" is set as it is.
	 */
	private void showBaoDanDetial() {
		findViewById(R.id.insurance_detail_text).setVisibility(View.VISIBLE);
		findViewById(R.id.insurance_detail_value).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.insurance_company_name)).setText(getValue(info.storeMap.get("1"),partiesId,partiesName));
		((TextView)findViewById(R.id.insurance_business_number_text)).setText(info.storeMap.get("37"));
		((TextView)findViewById(R.id.insurance_business_money_text)).setText("￥ "+getMapIntValue(info.storeMap.get("42")));
		((TextView)findViewById(R.id.insurance_force_number_text)).setText(getMapNomalValue(info.storeMap.get("39")));
		((TextView)findViewById(R.id.insurance_force_money_text)).setText("￥ "+getMapIntValue(info.storeMap.get("40")));
		((TextView)findViewById(R.id.insurance_car_money_text)).setText("￥ "+getMapIntValue(info.storeMap.get("41")));
		
	}
	/**
	 * Empty or null becomes "0", so the amount text never shows a bare currency sign.
	 */
	private String getMapIntValue(String value) {
		return TextUtils.isEmpty(value)?"0":value;
	}
	/**
	 * Turns null into an empty string so that setText never receives null.
	 */
	private String getMapNomalValue(String value) {
		return TextUtils.isEmpty(value)?"":value;
	}
	/**
	 * Used by statuses 1 and 2, where the quote is still open; the date shown comes from
	 * getInvalidDate.
	 */
	private void showStatus() {
		findViewById(R.id.status_info).setVisibility(View.VISIBLE);
		findViewById(R.id.status_line).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.status_info)).setText(String.format("此报价有效期至: %s 请与此前支付订单", getInvalidDate(info.valid_to)));
	}
	/**
	 * 返回报价有效期往后推48小时的时间，解析失败时返回空串
	 * @param valid
	 */
	private String getInvalidDate(String valid) {
		// The same pattern both parses the input and formats the output, so the result has the
		// same layout as valid_to.
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String invalidDate = "";
		try {
			Date date = df.parse(valid);
			// Date normalises an hour past 23 into later days. For example, hour 10 plus 48 gives
			// 58, which becomes hour 10 two days later.
			date.setHours(date.getHours()+48);
			invalidDate = df.format(date);
		} catch (ParseException e) {
			// On a parse failure invalidDate stays empty, so the status line shows no date.
			e.printStackTrace();
		}
		return invalidDate;
	}
	private void showBottomDeclare234() {
		// The information row gets the middle-piece background because the declaration row is
		// shown below it.
		findViewById(R.id.preview_insure_information).setBackgroundResource(R.drawable.content_middle_bg);
		findViewById(R.id.preview_insure_declare234).setVisibility(View.VISIBLE);
		findViewById(R.id.line234).setVisibility(View.VISIBLE);
		// Opens the read-only declaration screen through the preview_insure_declare234 case in
		// onClick.
		findViewById(R.id.preview_insure_declare234).setOnClickListener(this);
	}
	
	/**
	 * 待报价
	 */
	private void status0() {
		// Awaiting a quote: there is no price or validity line, and only the cancel button is
		// active.
		findViewById(R.id.status_info).setVisibility(View.GONE);
		findViewById(R.id.status_line).setVisibility(View.GONE);
		((TextView)findViewById(R.id.order_num)).setText(info.order_no);
		((TextView)findViewById(R.id.order_time)).setText(info.created_at);
		((TextView)findViewById(R.id.order_status)).setText("待报价");//状态
		/**
		 * 各种货币显示情况
		 */
		findViewById(R.id.status_2).setVisibility(View.GONE);
		findViewById(R.id.status_order_pay).setVisibility(View.GONE);
		findViewById(R.id.order_phone).setVisibility(View.GONE);
		/**
		 * 底部按钮绑定
		 */
		findViewById(R.id.status_0_cancel).setOnClickListener(this);//取消订单
		// view_center is hidden together with the accept button, leaving cancel as the only bottom
		// action.
		findViewById(R.id.status_1_sure).setVisibility(View.GONE);//接受报价隐藏
		findViewById(R.id.view_center).setVisibility(View.GONE);
		// Neither a quote nor a policy exists yet, so both detail sections are hidden.
		goneBaoJiaDetial();
		goneBaoDanDetial();
		
	}
	/**
	 * 待确认
	 */
	private void status1() {
		// Awaiting confirmation: the quote is shown, and accepting it requires the declaration to
		// be agreed.
		findViewById(R.id.status_0_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.status_money)).setText("￥ "+info.premium);
		showStatus();
		((TextView)findViewById(R.id.order_num)).setText(info.order_no);
		((TextView)findViewById(R.id.order_time)).setText(info.created_at);
		((TextView)findViewById(R.id.order_status)).setText("待确认");//状态
		/**
		 * 各种货币显示情况
		 */
		findViewById(R.id.status_2).setVisibility(View.GONE);
		findViewById(R.id.status_order_pay).setVisibility(View.GONE);
		findViewById(R.id.order_phone).setVisibility(View.GONE);
		/**
		 * 底部按钮绑定
		 */
		findViewById(R.id.status_0_cancel).setOnClickListener(this);//取消订单
		findViewById(R.id.status_1_sure).setOnClickListener(this);//接受报价
		// The quotation amounts are shown because the user is deciding on this quote.
		showBaoJiaDetial();
		goneBaoDanDetial();
		/**
		 * 声明事宜显示
		 */
		findViewById(R.id.preview_insure_declare).setVisibility(View.VISIBLE);
		findViewById(R.id.check_box_linear).setVisibility(View.VISIBLE);
		findViewById(R.id.preview_insure_declare).setOnClickListener(this);
		checkBox = ((CheckBox)findViewById(R.id.declare_checkbox));
		// Keeps isSure equal to the checkbox state; onActivityResult ticks the box, and that
		// change also goes through this listener.
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					isSure =true;
					Log.i(tag, "true");
				}else{
					isSure =false;
					Log.i(tag, "false");
				}
			
			}
		});
		
		
	}
	
	/**
	 * 待支付
	 */
	private boolean registerReceiver=true;
	/**
	 * Registered by status2 and cleared on back; registerReceiver is true while this code has no
	 * receiver registered.
	 */
	private PayResultReceiver receiver;
	/**
	 * startPay hands the signed data to the UnionPay plugin. Only PLUGIN_NOT_FOUND is handled
	 * here, by offering to install the plugin; other return codes are not checked.
	 */
	private void goUnionPay(String spData) {
		int errCode = UPPayAssist.startPay(this, SP_ID_NUM, SYS_PROVIDE_ID, spData);
		if (errCode == UPPayAssist.PLUGIN_NOT_FOUND) {
			DialogInterface.OnClickListener clickedOk = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof AlertDialog) {
						// Only reacts when the callback comes from an AlertDialog, and then starts
						// the plugin installation from this activity.
						UPPayAssist.installUPPayPlugin(UserCenterOrderDetailAct.this);
					}
				}
			};
			DialogInterface.OnClickListener clickedCancel = new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					if (dialog instanceof AlertDialog) {
					}
				}
			};
			String msg = "银联安全支付控件未被正确安装，检查并重新安装？";
			UPPayUtils.showAlertDlg(this, null, msg, "确定", clickedOk, "取消", clickedCancel);
		}
	}
	
	/**
	 * 接收RSA签名结果并发起银联支付
	 */
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			
			// Dismissed before the switch so the blocking dialog closes whether the signature
			// arrived or failed.
			if (mdialog !=null) {
				mdialog.dismiss();
			}
			switch (msg.what) {
			// Code 0 carries the error reason from the signature request.
			case 0:
				Toast.makeText(UserCenterOrderDetailAct.this, msg.obj.toString(),Toast.LENGTH_SHORT).show();
				break;

			// Code 1 carries data[0] from the signature reply; its digest becomes the spData
			// passed to startPay.
			case 1:
				UnionRsaSignInfo signInfo = (UnionRsaSignInfo) msg.obj;
				Log.i(tag,signInfo.digest);
				
				goUnionPay(signInfo.digest);
				break;
			}

		};
	};
	private void status2() {
		// Awaiting payment: the cancel and pay actions, the payment instructions and the phone row
		// are active.
		findViewById(R.id.status_0_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.status_money)).setText("￥ "+info.premium);
		showStatus();
		((TextView)findViewById(R.id.order_num)).setText(info.order_no);
		((TextView)findViewById(R.id.order_time)).setText(info.created_at);
		((TextView)findViewById(R.id.order_status)).setText("待支付");//状态
		/**
		 * 底部按钮
		 */
		findViewById(R.id.status_0_cancel).setOnClickListener(this);//取消订单
		findViewById(R.id.status_1_sure).setVisibility(View.GONE);//接受报价隐藏
		findViewById(R.id.view_center).setVisibility(View.GONE);
		// The flag stops a second receiver from being registered while the first one is still
		// held.
		if(registerReceiver){
			/**
			 * 监听银联支付结果广播
			 */
			IntentFilter filter = new IntentFilter("com.unionpay.uppay.payResult");
			receiver =new PayResultReceiver();
			registerReceiver(receiver, filter);
			registerReceiver=false;
		}
		
		// Pay flow: show a blocking dialog, send the signature task with fixed values, the order
		// number and the order info text, then let mHandler either show the error or start the
		// payment with the digest.
		findViewById(R.id.pay_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Not cancelable, so the user cannot start another request until mHandler
				// dismisses it.
				mdialog = new AlertDialog(context) {
				};
				mdialog.setTitle("提示信息");
				mdialog.setMessage("请稍等正在获取订单交易信息!");
				mdialog.setCancelable(false);
				mdialog.show();
				IHttpTask taskRsa = HttpTaskFactory.getFactory().createTask(
						HttpTaskFactory.UNION_RSA_SIGN_TASK);
				taskRsa.setParams(new String[] {
						"5413"
						, info.order_no//order id
						,"0.3"
						, info.info+"union_rsa_sign测试产品123"});
				// Both callbacks only post to mHandler, which does the UI work on the activity's
				// thread.
				HttpTaskFactory.getFactory().sendRequestOfSpecialPLMaapin(new IHttpCallback() {
					@Override
					public void onGetData(Object[] data) {
						mHandler.sendMessage(mHandler
								.obtainMessage(1, data[0]));
						
					}
					@Override
					public void onError(String reason) {
						mHandler.sendMessage(mHandler
								.obtainMessage(0, reason));

					}
				}, null, taskRsa);
			}
		});
		
		// ACTION_CALL dials straight away and needs the CALL_PHONE permission.
		findViewById(R.id.order_phone).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 电话呼叫系统
				Intent myIntentDial = new Intent(Intent.ACTION_CALL,Uri.parse("tel:02100000000"));
				startActivity(myIntentDial);
			}
		});
		((TextView)findViewById(R.id.beizhu)).setText("(请在备注栏填写您的订单号: "+info.order_no+" )");
		// The quote and the extra declaration row stay visible while payment is pending.
		showBaoJiaDetial();
		goneBaoDanDetial();
		showBottomDeclare234();
		
	}
	/**
	 * 支付完成，待出单
	 */
	private void status3() {
		// Paid and awaiting the policy: there are no bottom actions, and only the quote and
		// declaration rows are shown.
		findViewById(R.id.status_0_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.status_money)).setText("￥ "+info.premium);
		findViewById(R.id.status_info).setVisibility(View.GONE);
		findViewById(R.id.status_line).setVisibility(View.GONE);
		((TextView)findViewById(R.id.order_num)).setText(info.order_no);
		((TextView)findViewById(R.id.order_time)).setText(info.created_at);
		((TextView)findViewById(R.id.order_status)).setText("支付完成，待出单");//状态
		/**
		 * 各种货币显示情况
		 */
		findViewById(R.id.status_2).setVisibility(View.GONE);
		findViewById(R.id.status_order_pay).setVisibility(View.GONE);
		findViewById(R.id.order_phone).setVisibility(View.GONE);
		/**
		 * 底部按钮绑定
		 */
		findViewById(R.id.status_0_cancel).setVisibility(View.GONE);//取消按钮
		findViewById(R.id.status_1_sure).setVisibility(View.GONE);//接受报价隐藏
		
		showBaoJiaDetial();
		goneBaoDanDetial();
		showBottomDeclare234();
	}
	
	/**
	 * 交易成功
	 */
	private void status4() {
		// Completed: the policy section replaces the quote, and a repeat query is offered.
		findViewById(R.id.status_0_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.status_money)).setText("￥ "+info.premium);
		findViewById(R.id.status_info).setVisibility(View.GONE);
		findViewById(R.id.status_line).setVisibility(View.GONE);
		((TextView)findViewById(R.id.order_num)).setText(info.order_no);
		((TextView)findViewById(R.id.order_time)).setText(info.created_at);
		((TextView)findViewById(R.id.order_status)).setText("交易成功");//状态
		/**
		 * 各种货币显示情况
		 */
		findViewById(R.id.status_2).setVisibility(View.GONE);
		findViewById(R.id.status_order_pay).setVisibility(View.GONE);
		findViewById(R.id.order_phone).setVisibility(View.GONE);
		/**
		 * 底部按钮绑定
		 */
		findViewById(R.id.status_0_cancel).setVisibility(View.GONE);//取消按钮
		findViewById(R.id.status_1_sure).setVisibility(View.GONE);//接受报价隐藏
		
		findViewById(R.id.search_again).setVisibility(View.VISIBLE);
		findViewById(R.id.search_again_btn).setOnClickListener(this);//再次查询
		goneBaoJiaDetial();
		showBaoDanDetial();
		showBottomDeclare234();
	}	
	/**
	 * 交易关闭
	 */
	private void status5() {
		// Closed: a separate status view and a closed-order block replace the normal status text,
		// and the final quote stays visible.
		findViewById(R.id.status_0_image).setVisibility(View.GONE);
		((TextView)findViewById(R.id.status_money)).setText("￥ "+info.premium);
		findViewById(R.id.status_info).setVisibility(View.GONE);
		findViewById(R.id.status_line).setVisibility(View.GONE);
		((TextView)findViewById(R.id.order_num)).setText(info.order_no);
		((TextView)findViewById(R.id.order_time)).setText(info.created_at);
		findViewById(R.id.order_status).setVisibility(View.GONE);
		findViewById(R.id.order_status2).setVisibility(View.VISIBLE);
		((TextView)findViewById(R.id.order_status2)).setText("交易关闭");//状态
		findViewById(R.id.order_close_lay).setVisibility(View.VISIBLE);
		/**
		 * 各种货币显示情况
		 */
		findViewById(R.id.status_2).setVisibility(View.GONE);
		findViewById(R.id.status_order_pay).setVisibility(View.GONE);
		findViewById(R.id.order_phone).setVisibility(View.GONE);
		/**
		 * 底部按钮绑定
		 */
		findViewById(R.id.status_0_cancel).setVisibility(View.GONE);//取消按钮
		findViewById(R.id.status_1_sure).setVisibility(View.GONE);//接受报价隐藏
		findViewById(R.id.search_again).setVisibility(View.VISIBLE);
		findViewById(R.id.search_again_btn).setOnClickListener(this);//再次查询
		
		showBaoJiaDetial();
		goneBaoDanDetial();
	}	
	/**
	 * 各种点击事件
	 */
	@Override
	public void onClick(View v) {
		Intent i;
		// Every preview case passes the whole order under "orderInfo".
		switch (v.getId()) {
		case R.id.preview_base:
			i = new Intent(this, PreviewBasicAct2.class);
			i.putExtra("orderInfo", info);
			startActivity(i);
			break;
		case R.id.preview_car_infomation:
			i = new Intent(this, PreviewCarAct2.class);
			i.putExtra("orderInfo", info);
			startActivity(i);
			break;
		case R.id.preview_insure_setting:
			i = new Intent(this, PreviewInsureSettingAct2.class);
			i.putExtra("orderInfo", info);
			startActivity(i);
			break;
		case R.id.preview_insure_information:
			i = new Intent(this, PreviewInsureInformationAct2.class);
			i.putExtra("orderInfo", info);
			startActivity(i);
			break;
		// isShowSure false opens the declaration for reading only, for statuses 2 to 4.
		case R.id.preview_insure_declare234:
			Intent declareIntent = new Intent(this, PreviewDeclare.class);
			declareIntent.putExtra("isShowSure", false);
			declareIntent.putExtra("id", info.order_no);
			startActivity(declareIntent);
			break;
		// Started for result code 1; onActivityResult ticks the checkbox if the user agreed there.
		case R.id.preview_insure_declare:
			i= new Intent(this,PreviewDeclare.class);
			i.putExtra("id", info.order_no);
			startActivityForResult(i, 1);
			break;
		// Cancel is bound for statuses 0, 1 and 2; the reply closes the screen through handler.
		case R.id.status_0_cancel:
			opstr = "取消订单";//取消/接受/支付/重新报价
			handleOrder();
			break;
		// The accept button is only bound in status1, where the declaration must be agreed before
		// handleOrder runs.
		case R.id.status_1_sure:
			//当前状态为待确认，且未勾选同意声明
			if("1".equals(status)&&!isSure){
				Toast.makeText(this, "请选择同意声明",Toast.LENGTH_LONG).show();
				return;
			}
			opstr = "接受报价";//取消/接受/支付/重新报价
			handleOrder();
			break;
		
			
	
		// Opens a new query prefilled from this order, for completed or closed orders.
		case R.id.search_again_btn:
			i = new Intent(this, AutoInsuranceQueryAct.class);
			i.putExtra("orderInfo", info);
			startActivity(i);
			break;
		}
		
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Runs for every result; data is null when the declaration screen closes without one, which
		// counts as not agreed. Only request code 1 is started for a result.
		boolean agreed =data != null && data.getBooleanExtra("reault", false);
		if(agreed){
			// The listener then sets isSure from the new state.
			checkBox.setChecked(true);
		}
		
	};
	
	/**
	 * 将三个数字相加
	 * @param force
	 * @param carTax
	 * @param business
	 * @return
	 */
	private int sum(String force, String carTax , String business) {
		// Empty or null terms become "0" before parsing.
		if(TextUtils.isEmpty(force)) {
			force = "0";
		} 
		if (TextUtils.isEmpty(carTax)) {
			carTax = "0";
		}
		if(TextUtils.isEmpty(business)) {
			business = "0";
		}
		int total =0;
		// Each term is parsed on its own, so a non-integer term adds 0 and the others still count.
		// Example: "950", " 300 " and "12.5" total 1250, because trim fixes the second and "12.5"
		// fails parseInt.
		try{
			total = Integer.parseInt(force.trim());
		}catch(Exception e){
		}
		try{
			total+=Integer.parseInt(carTax.trim());
		}catch(Exception e){
		}
		try{
			total+=Integer.parseInt(business.trim());
		}catch(Exception e){
		}
		
		return total;
	}
}
