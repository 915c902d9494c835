/*
 * Shows one record by id, fetched with a BP315DETAIL request, and lets horizontal swipes load the
 * neighbouring records. The id comes from the starting intent. getData sends it, onGetData and
 * onError forward the result to the handler, and message 1 stores it in info and fills the text
 * views. dispatchTouchEvent feeds every touch to the gesture detector, whose onFling swaps id for
 * prev_id or next_id and requests again. The remark-count view opens Bp315RemarkListAct with the
 * id of the record on screen.
 */
package com.ralvitor.bpal.threeonefive;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.Bp315DetailInfo;

public class Bp315DetailAct extends BaseActivity implements IHttpCallback,
		OnTouchListener, OnGestureListener {

	private TextView title, company, name, content, time, answer, count;
	private String id = "";
	private Bp315DetailInfo info;
	GestureDetector mGestureDetector;
	/**
	 * A fling must move more than 40 pixels horizontally; with a minimum velocity of 0, any
	 * nonzero horizontal speed passes.
	 */
	private static final int FLING_MIN_DISTANCE = 40;
	private static final int FLING_MIN_VELOCITY = 0;
	private EditText editText;
	private String keywords;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp315_detail);
		// This activity is the gesture listener, so its onFling receives the swipes.
		mGestureDetector = new GestureDetector(this);

		id = getIntent().getStringExtra("id");
		// The reply is applied only through the handler after onCreate returns, so initView has
		// set the view fields by then.
		getData();
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.bp315_title);
		company = (TextView) findViewById(R.id.bp315_company_name);
		name = (TextView) findViewById(R.id.bp315_name);
		content = (TextView) findViewById(R.id.bp315_content);
		time = (TextView) findViewById(R.id.bp315_time);
		answer = (TextView) findViewById(R.id.bp315_answer);
		count = (TextView) findViewById(R.id.count);
		findViewById(R.id.remark_count).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Bp315DetailAct.this,
								Bp315RemarkListAct.class);
						// Passes the current id, which changes after each swipe, so the remarks
						// match the record on screen.
						intent.putExtra("id", id);
						startActivity(intent);
					}
				});
		findViewById(R.id.home_id).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void initData() {
		// Requires info to be non-null; every view is rewritten on each load, so a swipe refreshes
		// them all.
		count.setText(info.valid_remark_counts);
		title.setText(info.title);
		company.setText(info.bp_party_name);
		name.setText(info.user_name);
		content.setText(info.info);
		time.setText(info.created_at);
		answer.setText(info.reply_info);
	}

	/**
	 * Sends id and keywords as a BP315REMARK request with its own callback. Success arrives as
	 * message 2 and failure as -2, and both only show a toast.
	 */
	private void getReamrk() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315REMARK);
		task.setParams(new String[] { id, keywords });
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {

			@Override
			public void onGetData(Object[] data) {
				handler.sendMessage(handler.obtainMessage(2, data[0]));
			}

			@Override
			public void onError(String reason) {
				handler.sendMessage(handler.obtainMessage(-2, reason));
			}
		}, task);
	}

	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315DETAIL);
		task.setParams(id);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	@Override
	public void onGetData(Object[] data) {
		// Only data[0] is used; it is posted so the views change on the handler's thread.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// info changes only here, so onFling reads the neighbours of the last record that
				// loaded, not those of a request still pending.
				info = (Bp315DetailInfo) msg.obj;
				initData();
			} else if (msg.what == -1) {
				showToast(msg.obj.toString());
			} else if (msg.what == 2) {
				showToast(msg.obj.toString());
			} else if (msg.what == -2) {
				showToast(msg.obj.toString());
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return mGestureDetector.onTouchEvent(event);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// A right-to-left swipe goes to prev_id and a left-to-right swipe to next_id. An empty id
		// means there is no record that way. Before a record has loaded there is nowhere to go.
		if (info == null) {
			return false;
		}
		// Example: a finger moving from x=300 to x=200 gives e1 - e2 = 100 > 40, so prev_id is
		// loaded.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			if (!info.prev_id.equals("")) {
				id = info.prev_id;
				getData();
			} else {
				showToast("已无数据");
			}
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			if (!info.next_id.equals("")) {
				id = info.next_id;
				getData();
			} else {
				showToast("已无数据");
			}
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the detector before normal dispatch, so swipes over child views
		// still page. The detector's result is ignored, so children keep their own handling.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
