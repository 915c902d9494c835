/*
 * Loads one article by id through the SCHOOLDETAIL task and fills the title, date and body once
 * the reply is posted to the main-thread handler. The last loaded info supplies prev_id and
 * next_id. onFling replaces id with one of them and calls getData again, so the same views are
 * refilled rather than a new screen being started. dispatchTouchEvent feeds every touch to the
 * gesture detector before normal handling.
 */
package com.ralvitor.bpal.school;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.SchoolDetailInfo;

/**
 * Shows one driving-school article whose id comes from the intent. A horizontal fling loads the
 * previous or next article in place, as in Bp315DetailAct.
 */
public class SchoolDetailAct extends BaseActivity implements IHttpCallback,
		OnGestureListener {

	private TextView title, time, content;
	/**
	 * Set from the intent extra in onCreate and again by each fling; a missing extra makes it
	 * null.
	 */
	private String id = "";
	private SchoolDetailInfo info;
	private GestureDetector mGestureDetector;
	private static final int FLING_MIN_DISTANCE = 40;
	/**
	 * A zero minimum velocity means any horizontal movement of more than 40 pixels counts as a
	 * fling, whatever its speed.
	 */
	private static final int FLING_MIN_VELOCITY = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.school_detail);
		mGestureDetector = new GestureDetector(this, this);
		title = (TextView) findViewById(R.id.detail_title);
		time = (TextView) findViewById(R.id.detail_time);
		content = (TextView) findViewById(R.id.detail_content);
		findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		id = getIntent().getStringExtra("id");
		getData();
	}

	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.SCHOOLDETAIL);
		task.setParams(id);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	@Override
	public void onGetData(Object[] data) {
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A null reply object leaves the previously shown article on screen.
			if (msg.what == 1 && msg.obj != null) {
				info = (SchoolDetailInfo) msg.obj;
				title.setText(info.title);
				time.setText(info.created_at);
				content.setText(info.info);
			} else if (msg.what == -1) {
				showToast((String) msg.obj);
			}
		}
	};

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// Right-to-left goes to prev_id and left-to-right to next_id, as in Bp315DetailAct.
		if (info == null || e1 == null) {
			// Until the first article arrives there are no neighbour ids, and e1 may be null, so
			// the gesture is ignored.
			return false;
		}
		String to = null;
		// Example: a drag from x=300 to x=200 gives 100, which is more than 40, so it loads
		// prev_id; a drag from 200 to 300 loads next_id; a drag of 30 does nothing.
		if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			to = info.prev_id;
		} else if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE
				&& Math.abs(velocityX) > FLING_MIN_VELOCITY) {
			to = info.next_id;
		} else {
			return false;
		}
		// An empty neighbour id means there is no entry that way, so a toast is shown and the
		// current id is kept.
		if (TextUtils.isEmpty(to)) {
			showToast("已无数据");
		} else {
			id = to;
			getData();
		}
		// Returning false leaves the event unconsumed, and dispatchTouchEvent still passes it to
		// the views.
		return false;
	}

	@Override
	public boolean onDown(MotionEvent e) {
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
		// Every touch goes to the detector first, so flings over the scrolling text are seen.
		mGestureDetector.onTouchEvent(ev);
		return super.dispatchTouchEvent(ev);
	}
}
