/*
 * Runs the refuelling tool as a small state machine on a single activity. screen records which
 * layout is current, and each show method sets it, replaces the content view, rebinds that
 * layout's widgets and starts the request the screen needs. send wraps every task in a callback
 * that posts the first parsed object to the handler with a message code and an optional arg1. The
 * handler checks screen so that late replies do not touch the views of a replaced layout. The list
 * screen keeps records across pages and reloads from start 0 after any delete or clear.
 */
package com.ralvitor.bpal.toolbox;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.LastMileageInfo;
import com.ralvitor.http.info.OilHistAverageInfo;
import com.ralvitor.http.info.OilInfo;
import com.ralvitor.util.ViewUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 加油管理: one activity that switches between three content views. The summary
 * (tools_oil_main) shows the fuel-consumption averages; the form (tools_oil_add) adds a
 * refuelling; the list (tools_oil_list) pages through the records, deletes one on tap and clears
 * all. Back and home_id on the form and the list return to the summary.
 */
public class ToolsOilManagerAct extends BaseActivity {
	private static final int MAIN = 0, ADD = 1, LIST = 2;
	/**
	 * Current layout, one of MAIN, ADD or LIST; the handler and onBackPressed both branch on it.
	 */
	private int screen;

	private EditText litersET, priceET, amountET, mileageET;
	private TextView addedAtTV;
	private CheckBox fullCheck;
	private ListView listView;
	/**
	 * The load-more footer, present only while the last page reported more items, and null
	 * otherwise.
	 */
	private View foot;
	/**
	 * Holds every page loaded so far; the adapter and the item click handler index into it by list
	 * position.
	 */
	private BaseListInfo<OilInfo> records = new BaseListInfo<OilInfo>();
	private MyAdapter adapter = new MyAdapter();

	/**
	 * Message codes: 1 averages, 2 last mileage, 3 record added, 4 a page of records (arg1 = its
	 * start), 5 record deleted or all cleared (obj = server text), -1 error text. A reply for a
	 * screen that is no longer shown is dropped.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1 && screen == MAIN) {
				OilHistAverageInfo info = (OilHistAverageInfo) msg.obj;
				setAverage(R.id.average_id, info.hist_averarg);
				setAverage(R.id.last_3_average_id, info.last_3_averarg);
				setAverage(R.id.last_6_average_id, info.last_6_averarg);
				setAverage(R.id.last_12_average_id, info.last_12_averarg);
			} else if (msg.what == 2 && screen == ADD) {
				String mileage = ((LastMileageInfo) msg.obj).mileage;
				if (!TextUtils.isEmpty(mileage))
					((TextView) findViewById(R.id.last_mileage_id)).setText("上次里程：" + mileage + " 公里");
			} else if (msg.what == 3) {
				showToast("保存成功");
				// A save reply is toasted even if the user has left the form, but it returns to
				// the summary only while the form is still shown.
				if (screen == ADD)
					showMain();
			} else if (msg.what == 4 && screen == LIST) {
				@SuppressWarnings("unchecked")
				BaseListInfo<OilInfo> page = (BaseListInfo<OilInfo>) msg.obj;
				// A page that starts at 0 replaces the list, so the reload after a delete does not
				// duplicate rows; later pages are appended.
				if (msg.arg1 == 0)
					records.clear();
				records.addAll(page);
				// When the parser filled the page through add, hasMore is true once the page holds
				// onceCount items: with the default of 10, a page of 10 keeps the footer and a
				// page of 7 removes it.
				if (page.hasMore) {
					// The footer is added only once, however many pages report more.
					if (foot == null) {
						foot = ViewUtil.getFooterView(getApplicationContext());
						listView.addFooterView(foot);
					}
				} else if (foot != null) {
					listView.removeFooterView(foot);
					foot = null;
				}
				// The adapter is set after the footer is added or removed, so the list is rebuilt
				// with the current rows and footer.
				listView.setAdapter(adapter);
				findViewById(R.id.empty_text).setVisibility(
						records.isEmpty() ? View.VISIBLE : View.GONE);
			} else if (msg.what == 5) {
				if (!TextUtils.isEmpty((String) msg.obj))
					showToast((String) msg.obj);
				// After a delete or clear the list reloads from start 0, so positions match the
				// server's order again.
				if (screen == LIST)
					loadRecords(0);
			} else if (msg.what == -1) {
				showToast((String) msg.obj);
				// Only the form has the progress bar and the save button, so they are restored
				// only while it is shown; other screens get just the toast.
				if (screen == ADD) {
					findViewById(R.id.myProgress).setVisibility(View.GONE);
					findViewById(R.id.save_id).setEnabled(true);
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showMain();
	}

	@Override
	public void onBackPressed() {
		// On the form or the list, back returns to the summary instead of finishing the activity.
		if (screen == MAIN) {
			super.onBackPressed();
		} else {
			showMain();
		}
	}

	/**
	 * Shared by each screen's home_id, so the on-screen back button behaves like the hardware back
	 * key.
	 */
	private OnClickListener back = new OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	private void showMain() {
		screen = MAIN;
		setContentView(R.layout.tools_oil_main);
		findViewById(R.id.home_id).setOnClickListener(back);
		findViewById(R.id.add_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showAdd();
			}
		});
		findViewById(R.id.quick_look).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showList();
			}
		});
		// Each return to the summary requests the averages again, so a record just added is
		// reflected.
		send(HttpTaskFactory.OIL_HIST_AVERAGE, null, 1, 0);
	}

	private void setAverage(int id, String average) {
		((TextView) findViewById(id)).setText(TextUtils.isEmpty(average) ? "暂无数据"
				: average + " 升/百公里");
	}

	private void showAdd() {
		screen = ADD;
		setContentView(R.layout.tools_oil_add);
		findViewById(R.id.home_id).setOnClickListener(back);
		litersET = (EditText) findViewById(R.id.liters_id);
		priceET = (EditText) findViewById(R.id.price_id);
		amountET = (EditText) findViewById(R.id.amount_id);
		mileageET = (EditText) findViewById(R.id.mileage_id);
		addedAtTV = (TextView) findViewById(R.id.added_at_text_id);
		// Defaults to today in the same yyyy-MM-dd form that the picker writes and the click
		// handler parses back.
		addedAtTV.setText(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		findViewById(R.id.added_at_lay).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Calendar c = Calendar.getInstance();
				// If the text cannot be parsed, the exception is swallowed and the picker opens on
				// the current date that getInstance gave.
				try {
					c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(addedAtTV.getText().toString()));
				} catch (Exception e) {
				}
				new DatePickerDialog(ToolsOilManagerAct.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
						// DatePicker months run from 0 to 11, hence the +1: month index 2 and day
						// 5 give "-03-05".
						addedAtTV.setText(String.format("%d-%02d-%02d", year, monthOfYear + 1, dayOfMonth));
					}
				}, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH)).show();
			}
		});
		fullCheck = (CheckBox) findViewById(R.id.full_check);
		fullCheck.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Shows the hint that matches whether this refuelling filled the tank.
				findViewById(R.id.full_check_text).setVisibility(isChecked ? View.VISIBLE : View.GONE);
				findViewById(R.id.full_not_check_text).setVisibility(isChecked ? View.GONE : View.VISIBLE);
			}
		});
		findViewById(R.id.save_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		send(HttpTaskFactory.LAST_MILEAGE, null, 2, 0);
	}

	/** The server checks the values and answers why it refuses a record. */
	private void save() {
		// The button stays disabled with the spinner shown until a reply arrives; an error
		// re-enables it and success switches screens.
		findViewById(R.id.save_id).setEnabled(false);
		findViewById(R.id.myProgress).setVisibility(View.VISIBLE);
		// Values are sent trimmed and unchecked, in the order liters, price, amount, mileage, full
		// flag ("1" or "0"), date.
		send(HttpTaskFactory.ADD_OIL, new String[] { litersET.getText().toString().trim(),
				priceET.getText().toString().trim(), amountET.getText().toString().trim(),
				mileageET.getText().toString().trim(), fullCheck.isChecked() ? "1" : "0",
				addedAtTV.getText().toString() }, 3, 0);
	}

	private void showList() {
		screen = LIST;
		setContentView(R.layout.tools_oil_list);
		findViewById(R.id.home_id).setOnClickListener(back);
		// The new layout has a new ListView, so the old footer reference is dropped and records
		// are cleared before the first page loads.
		foot = null;
		records.clear();
		listView = (ListView) findViewById(R.id.oil_list);
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A position at or past records.size() is the footer, so a tap loads the page
				// after the rows already shown: with 10 rows loaded, tapping position 10 requests
				// start 10.
				if (position >= records.size()) {
					loadRecords(records.size());
				} else {
					final OilInfo info = records.get(position);
					confirm("删除 " + info.added_at + " 的加油记录？", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The delete is sent only after the user confirms, and its reply uses
							// code 5, the same as clear-all.
							send(HttpTaskFactory.DEL_OIL, info.id, 5, 0);
						}
					});
				}
			}
		});
		findViewById(R.id.clear_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				confirm("清空全部加油记录？", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						send(HttpTaskFactory.CLEAR_OILS, null, 5, 0);
					}
				});
			}
		});
		loadRecords(0);
	}

	private void loadRecords(int start) {
		// The start also travels as arg1 so the handler knows whether to replace or append; the
		// two empty params are sent as given.
		send(HttpTaskFactory.OILS, new String[] { String.valueOf(start), "", "" }, 4, start);
	}

	private void confirm(String message, DialogInterface.OnClickListener ok) {
		new AlertDialog.Builder(this).setTitle("提示").setMessage(message)
				.setPositiveButton("确定", ok).setNegativeButton("取消", null).show();
	}

	/** Sends one task; its result comes back to the handler as message what (arg1 = arg). */
	@SuppressWarnings("unchecked")
	private void send(int taskId, Object params, final int what, final int arg) {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(taskId);
		task.setParams(params);
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {
			@Override
			public void onGetData(Object[] data) {
				// Only the first parsed object is passed on, and arg is echoed as arg1 so the
				// handler can tell pages apart.
				handler.sendMessage(handler.obtainMessage(what, arg, 0, data[0]));
			}

			@Override
			public void onError(String reason) {
				// Every task reports errors under the same code -1, so the handler handles them
				// the same way whichever request failed.
				handler.sendMessage(handler.obtainMessage(-1, reason));
			}
		}, task);
	}

	/**
	 * Binds records to rows of tools_oil_item; getCount excludes the footer, which the ListView
	 * adds on its own.
	 */
	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return records.size();
		}

		@Override
		public Object getItem(int position) {
			return records.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id; records carry no stable numeric id here.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused, and every text is set again below, so no value from
			// another record remains.
			if (convertView == null)
				convertView = LayoutInflater.from(ToolsOilManagerAct.this).inflate(
						R.layout.tools_oil_item, null);
			// Each row shows liters, amount and mileage, an 加满 marker only when is_full is "1",
			// and the consumption only when average is non-empty.
			OilInfo info = records.get(position);
			((TextView) convertView.findViewById(R.id.added_at_id)).setText(info.added_at);
			((TextView) convertView.findViewById(R.id.oil_item_id)).setText(info.liters + " 升  "
					+ info.amount + " 元  " + info.mileage + " 公里" + ("1".equals(info.is_full) ? "  加满" : ""));
			((TextView) convertView.findViewById(R.id.average_id)).setText(TextUtils
					.isEmpty(info.average) ? "" : "油耗 " + info.average + " 升/百公里");
			return convertView;
		}
	}
}
