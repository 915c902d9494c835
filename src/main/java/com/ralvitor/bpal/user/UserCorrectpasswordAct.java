/*
 * Changes the password. The button sends a request only when the new and confirm fields match
 * exactly; otherwise it shows a mismatch toast. The CORRECTPASSWORD task receives the trimmed old
 * and new passwords, and its reply goes through the handler, which shows it and closes the screen
 * on success, or only shows the reason on error.
 */
package com.ralvitor.bpal.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;

public class UserCorrectpasswordAct extends BaseActivity implements IHttpCallback{
	private EditText oldPassword;
	private EditText newpassword;
	private EditText comfirmPassword;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_correctpassword);
		oldPassword = (EditText) findViewById(R.id.org_password_et);
		newpassword = (EditText) findViewById(R.id.new_password_et);
		comfirmPassword = (EditText) findViewById(R.id.crr_confirm_et);
		findViewById(R.id.crr_button).setOnClickListener( new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The two fields are compared as typed, before any trimming.
				if (newpassword.getText().toString().equals(comfirmPassword.getText().toString())) {
					getData();
				}else{
					showToast("密码输入不一致");
				}
			}
		});
		findViewById(R.id.correctpassword_home_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.CORRECTPASSWORD);
		task.setParams(getKeywords());
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}
	private String[] getKeywords() {
		// The old password comes first and the new one second; the confirm field is not sent.
		return new String[] { oldPassword.getText().toString().trim(),newpassword.getText().toString().trim() };
	}
	@Override
	public void onGetData(Object[] data) {
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}
	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}
	/**
	 * The server's text is shown in both cases; only success closes the screen.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				showToast(msg.obj.toString());
				finish();
			}else if(msg.what == -1){
				showToast(msg.obj.toString());
			}
		}
	};
}
