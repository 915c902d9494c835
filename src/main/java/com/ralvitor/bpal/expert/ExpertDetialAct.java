/*
 * Shows one question and its answer. The id passed in the intent is sent as a BPQUESTIONDETAIL
 * task, and the QuestionInfo that comes back fills seven TextViews. onCreate calls initView before
 * getData because initData writes to the views that initView looks up.
 */
package com.ralvitor.bpal.expert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.QuestionInfo;

public class ExpertDetialAct extends BaseActivity implements IHttpCallback {
	private QuestionInfo questionInfo = null;
	private TextView q_name, q_time, q_title, q_tag, q_content, a_time,
			a_content;
	private String questionId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_answer_detail);
		// The question id that ExpertListAct puts under "experInfo".
		questionId = getIntent().getStringExtra("experInfo");
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		initView();
		getData();
	}

	public void initView() {
		q_name = (TextView) findViewById(R.id.q_name);
		q_time = (TextView) findViewById(R.id.q_time);
		q_title = (TextView) findViewById(R.id.q_title);
		q_tag = (TextView) findViewById(R.id.q_tag);
		q_content = (TextView) findViewById(R.id.q_content);
		a_time = (TextView) findViewById(R.id.a_time);
		a_content = (TextView) findViewById(R.id.a_content);
	}

	public void initData() {
		q_name.setText(questionInfo.user_name);
		q_time.setText(questionInfo.create_at);
		q_title.setText(questionInfo.title);
		// Only the tags line gets a fixed label prefix; the other fields are shown exactly as
		// received.
		q_tag.setText("标签： " + questionInfo.tags);
		q_content.setText(questionInfo.info);
		a_time.setText(questionInfo.answer_create_at);
		a_content.setText(questionInfo.answer_info);

	}

	/** 获取问题详细信息 */
	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BPQUESTIONDETAIL);
		task.setParams(questionId);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	@Override
	public void onGetData(Object[] data) {
		handler.sendMessage(handler.obtainMessage(1, data[0]));

	}

	/**
	 * Any message other than -1 is treated as a successful result whose obj is a QuestionInfo,
	 * which is stored and then displayed by initData. Posting through this Handler moves the view
	 * updates onto the thread that created the activity.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				showToast(msg.obj.toString());
				return;
			}
			questionInfo = (QuestionInfo) msg.obj;
			initData();
		}
	};

	/**
	 * A failed fetch shows its reason and leaves the detail fields blank.
	 */
	@Override
	public void onError(String msg) {
		handler.sendMessage(handler.obtainMessage(-1, msg));
	}

}
