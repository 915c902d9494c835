/*
 * Handles the payment result the plugin sends back as a broadcast. It reads the PayResult extra,
 * logs it, shows a toast, and opens the order list screen with a status extra: "3" for success,
 * "2" for fail or cancel. Any other or missing value is only logged. showResultDialog is a
 * separate helper that shows a message with a single confirm button.
 */
package com.unionpay.utils;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.ralvitor.bpal.user.UserCenterOrderListAct;

public class PayResultReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive(Context context, Intent data)
	{
		// Null when the extra is absent; the comparisons below call equals on the literals, so a
		// null result matches no branch.
		String result = data.getStringExtra("PayResult");
		Log.e("uppay", "收到来自插件的intent:"+result);
        if("success".equals(result)){
        	Log.i("UPPayDemo", "支付成功");
        	Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
			// 跳转到订单支付状态页
			Intent i_status = new Intent(context, UserCenterOrderListAct.class);
			// Status "3" is sent only for a successful payment.
			i_status.putExtra("status", "3");
			context.startActivity(i_status);
        }else if("fail".equals(result)){
        	Log.i("UPPayDemo", "支付失败");
        	Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
        	// 跳转到订单支付状态页
			Intent i_status = new Intent(context, UserCenterOrderListAct.class);
			// Failure and cancellation both send status "2", so the order list receives the same
			// value for either.
			i_status.putExtra("status", "2");
			context.startActivity(i_status);
        }else if("cancel".equals(result)){
        	Log.i("UPPayDemo", "支付取消");
        	Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
        	// 跳转到订单支付状态页
			Intent i_status = new Intent(context, UserCenterOrderListAct.class);
			i_status.putExtra("status", "2");
			context.startActivity(i_status);
        }
	}

	public void showResultDialog(String msg, Context c) {
		Log.i("UPPayDemo", "showResultDialog +++");
		DialogInterface.OnClickListener clickedOk =new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Dismisses only when the dialog is an AlertDialog; any other DialogInterface is
				// left open.
				if (dialog instanceof AlertDialog) {
					dialog.dismiss();
				}
			}
		};
		UPPayUtils.showAlertDlg(c, null, msg, "确定", clickedOk, null, null);
		Log.i("UPPayDemo", "showResultDialog ---");
	}
	
}
