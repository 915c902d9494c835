// Stand-in for UnionPay's dialog helper (com.unionpay.utils.UPPayUtils), which can't be had.
package com.unionpay.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface.OnClickListener;

public class UPPayUtils {

	/**
	 * Builds and shows an AlertDialog; a null title or button text leaves that part out.
	 */
	public static void showAlertDlg(Context context, String title, String msg, String positive,
			OnClickListener onPositive, String negative, OnClickListener onNegative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (title != null)
			builder.setTitle(title);
		builder.setMessage(msg);
		if (positive != null)
			builder.setPositiveButton(positive, onPositive);
		if (negative != null)
			builder.setNegativeButton(negative, onNegative);
		builder.create().show();
	}
}
