package com.ralvitor.util;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class ViewUtil {

	/**
	 * The "load more" footer row of a paged ListView; a tap on it reaches the list's
	 * OnItemClickListener with position == the number of items.
	 */
	public static View getFooterView(Context context) {
		TextView tv = new TextView(context);
		// A plain TextView built in code, so it needs no layout resource.
		tv.setText("更多");
		tv.setTextColor(Color.BLACK);
		tv.setTextSize(16);
		tv.setGravity(Gravity.CENTER);
		// 12 dp in pixels, e.g. 36 px at density 3.
		int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
		tv.setPadding(pad, pad, pad, pad);
		return tv;
	}
}
