/*
 * Shows a row of group tabs above a list of entries, both filled from SCHOOLTAG requests sent with
 * the current group id. getData sends the request. onGetData passes the reply to the handler as
 * message 1. On the first reply the handler builds the tabs and the list; on later replies it only
 * rebuilds the list. Clicking a tab stores that group's id and requests again, and the
 * checked-change listener keeps one tab checked at a time. Tapping an entry opens SchoolDetailAct
 * with the entry's id.
 */
package com.ralvitor.bpal.school;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SchoolGroupAndKnowInfo;
import com.ralvitor.http.info.SchoolGroupInfo;
import com.ralvitor.http.info.SchoolKnowInfo;
import com.ralvitor.widget.MyHScrollView;

public class SchoolListAct extends BaseActivity implements
		OnItemClickListener, IHttpCallback {

	private ListView listView;
	private SchoolGroupAndKnowInfo gakInfo;
	private CompoundButton saved;
	/**
	 * Empty until a tab is clicked, so the first request goes out with "" and its reply supplies
	 * the groups that build the tabs.
	 */
	private String id = "";
	private MyAdapt adapt;
	private MyHScrollView tagScroll;
	/**
	 * True until the first reply is handled; it decides whether the tab row still has to be built.
	 */
	private boolean begin = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_list);
		listView = (ListView) findViewById(R.id.list);
		findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		getData();
	}

	/**
	 * Precondition: gakInfo is set. Adds one tab per group, tagged with its index, to the scroll
	 * view's first child. It is called only once, because each call appends another full set of
	 * tabs.
	 */
	public void initScrollView() {
		tagScroll = (MyHScrollView) this.findViewById(R.id.tag_scrollView);
		tagScroll.setArrow(findViewById(R.id.tag_arrLeft), findViewById(R.id.tag_arrRight));
		ViewGroup vg = (ViewGroup) tagScroll.getChildAt(0);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.rightMargin = 20;
		for (int i = 0; i < gakInfo.groupInfos.size(); i++) {
			SchoolGroupInfo eInfo = gakInfo.groupInfos.get(i);
			RadioButton tv = new RadioButton(this);
			// A transparent drawable hides the radio circle, so only the text and background show.
			tv.setButtonDrawable(new ColorDrawable(0));
			tv.setPadding(1, 1, 1, 1);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(15);
			// itemClick reads this index tag to find the group again.
			tv.setTag(i);
			tv.setLines(1);
			tv.setBackgroundResource(R.drawable.news_item_bg);
			tv.setText(eInfo.name);
			tv.setOnClickListener(itemClick);
			vg.addView(tv, params);
			tv.setOnCheckedChangeListener(mCheckLis);
		}
		// Clicking the first tab checks it and, through itemClick, requests the first group's
		// entries. This needs at least one group, or getChildAt(0) returns null.
		vg.getChildAt(0).performClick();
	}

	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.SCHOOLTAG);
		task.setParams(id);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	/**
	 * A new adapter is set on each reply and reads gakInfo when it draws, so the list always shows
	 * the last reply.
	 */
	public void initListview() {
		listView.setAdapter(new MyAdapt());
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				SchoolKnowInfo info = (SchoolKnowInfo) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(SchoolListAct.this,
						SchoolDetailAct.class);
				intent.putExtra("id", info.id);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onGetData(Object[] data) {
		// Only data[0] is used, and it must be a SchoolGroupAndKnowInfo.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// position indexes groupInfos, matching the tab tag; parent and view are not read, which
		// is why itemClick can pass null.
		this.id = gakInfo.groupInfos.get(position).id;
		getData();
	}

	private OnCheckedChangeListener mCheckLis = new OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Works as a radio group for tabs that are not inside a RadioGroup: checking a tab
			// unchecks the previous one. Uncheck events are ignored, so setChecked(false) does not
			// change saved again.
			if (isChecked) {
				if (saved != buttonView) {
					if (saved != null) {
						saved.setChecked(false);
					}
				}
				saved = buttonView;
			}
		}
	};

	private OnClickListener itemClick = new OnClickListener() {

		@Override
		public void onClick(View view) {
			onItemClick(null, null, (Integer) view.getTag(), 0L);
		}
	};

	/**
	 * The handler is built while the activity is constructed, so handleMessage runs on that
	 * thread's looper, where touching views is allowed.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (begin) {
					gakInfo = (SchoolGroupAndKnowInfo) msg.obj;
					initScrollView();
					initListview();
					begin = false;
				} else {
					gakInfo = (SchoolGroupAndKnowInfo) msg.obj;
					initListview();
				}
			}
		}
	};

	class MyAdapt extends BaseAdapter {

		@Override
		public int getCount() {
			return gakInfo.knowInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return gakInfo.knowInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(SchoolListAct.this).inflate(
					R.layout.school_list_item, null);
			TextView tv = (TextView) view.findViewById(R.id.school_title);
			tv.setText(gakInfo.knowInfos.get(position).title);
			// Picks the background by position. With 3 entries, position 0 gets top, 1 gets middle
			// and 2 gets bottom. With 1 entry, both earlier tests fail on size != 1, so it gets
			// single.
			if (position == 0 && gakInfo.knowInfos.size() != 1)
				view.setBackgroundResource(R.drawable.content_top_bg);
			else if (position == gakInfo.knowInfos.size() - 1
					&& gakInfo.knowInfos.size() != 1)
				view.setBackgroundResource(R.drawable.content_bottom_bg);
			else if (gakInfo.knowInfos.size() == 1)
				view.setBackgroundResource(R.drawable.content_single_bg);
			else
				view.setBackgroundResource(R.drawable.content_middle_bg);
			return view;
		}

	}
}
