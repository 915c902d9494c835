/*
 * Sends LaunchActivity.poi_id and the trimmed text of the single field to the FORGETMAIL task when
 * the button is pressed, with no check on the input first. Both the reply and any error only show
 * a toast, and the screen stays open until the user leaves it with the home button.
 */
package com.ralvitor.bpal.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.LaunchActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;

public class UserForgetMailAct extends BaseActivity implements IHttpCallback{

	private EditText mail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_forget_mail);
		mail = (EditText) findViewById(R.id.username_edit);
		findViewById(R.id.createuser).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getData();
			}
		});
		findViewById(R.id.register_home_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.FORGETMAIL);
		// poi_id goes first and the field text second.
		task.setParams(new String[] {LaunchActivity.poi_id,mail.getText().toString().trim() });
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
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Unlike the other screens here, success does not call finish, so the user can send
			// again.
			if(msg.what == 1){
			showToast(msg.obj.toString());
			}else if(msg.what == -1){
				showToast(msg.obj.toString());
			}
		}
	};
}
