/*
 * Collects a new entry from six text fields and posts it as a BP315MAKE request when the send
 * button is pressed. getData gathers the trimmed fields through getKeywords. In the handler,
 * success (message 1) shows the returned text and closes the screen. Failure (-1) shows the reason
 * and keeps the form open for another try.
 */
package com.ralvitor.bpal.threeonefive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;

public class Bp315MakeAct extends BaseActivity implements IHttpCallback {
	private EditText title, company, name, mail, phone, content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp315_make);
		initView();
	}

	public void initView() {
		company = (EditText) findViewById(R.id.make_company_name);
		title = (EditText) findViewById(R.id.make_title);
		content = (EditText) findViewById(R.id.make_content);
		name = (EditText) findViewById(R.id.make_name);
		mail = (EditText) findViewById(R.id.make_mail);
		phone = (EditText) findViewById(R.id.make_phone);
		findViewById(R.id.back_id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.mark_send_id).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				getData();
			}
		});
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				showToast(msg.obj.toString());
				finish();
			} else if (msg.what == -1) {
				showToast(msg.obj.toString());
			}
		}
	};
	
	/**
	 * 提交填写的投诉内容
	 */
	public void getData() {
		// The fields are read at press time, so edits made after a failure go out with the retry.
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315MAKE);
		task.setParams(getKeywords());
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	private String[] getKeywords() {
		// The array order is company, name, mail, phone, title, content, which differs from the
		// lookup order in initView; the values are positional, so reordering them moves a value
		// into another slot.
		return new String[] { company.getText().toString().trim(),
				name.getText().toString().trim(),
				mail.getText().toString().trim(),
				phone.getText().toString().trim(),
				title.getText().toString().trim(),
				content.getText().toString().trim() };
	}

	@Override
	public void onGetData(Object[] data) {
		// Only data[0] is used; message 1 shows its toString text as a toast, then finishes the
		// screen.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {
		// Placed at the front of the queue, so the error toast is handled before any messages
		// already waiting.
		handler.sendMessageAtFrontOfQueue(handler.obtainMessage(-1, reason));
	}
}
