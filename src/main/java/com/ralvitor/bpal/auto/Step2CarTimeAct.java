package com.ralvitor.bpal.auto;

import com.ralvitor.bpal.R;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/** First registration month, yyyy-MM, not later than this month (result code 8). */
public class Step2CarTimeAct extends Step2InputAct {

	@Override
	int[] ids() {
		return new int[] { R.layout.step2cartimeact, R.id.cartime_home_id, R.id.cartime, 8 };
	}

	@Override
	String emptyMessage() {
		return "车辆注册登记年月不能为空";
	}

	@Override
	String check(String value) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM");
		format.setLenient(false);
		ParsePosition pos = new ParsePosition(0);
		Date date = format.parse(value, pos);
		if (date == null || pos.getIndex() != value.length() || value.length() != 7) {
			return "请按年-月填写，如2010-05";
		}
		if (value.compareTo(format.format(new Date())) > 0) {
			return "注册登记年月不能晚于本月";
		}
		return null;
	}
}
