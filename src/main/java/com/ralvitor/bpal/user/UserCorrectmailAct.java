/*
 * Changes the user's email. Save refuses an empty field; otherwise it sends the trimmed address to
 * the CORRECTMAIL task. The reply comes back through onGetData or onError to the handler. On
 * success the handler saves the address with saveLogin, keeping the current user id and name,
 * shows the server's reply and closes the screen; on error it shows the reason and stays open.
 */
package com.ralvitor.bpal.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;

public class UserCorrectmailAct extends BaseActivity implements IHttpCallback{
	private EditText mail;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_correctmail);
		findViewById(R.id.correctmail_home_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mail = (EditText) findViewById(R.id.correctmail_et);
		findViewById(R.id.save_mail_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mail.getText().toString().equals("")){
					showToast("请输入邮箱");
				}else{
					getData();
				}
			}
		});
	}

	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.CORRECTMAIL);
		task.setParams(getKeywords());
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}
	private String[] getKeywords() {
		return new String[] { mail.getText().toString().trim() };
	}
	@Override
	public void onGetData(Object[] data) {
		// data[0] is the server's reply text, which the handler casts to String.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}
	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}
	/**
	 * what 1 means success and -1 means failure, matching onGetData and onError.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				String reply = (String) msg.obj;
				// The email saved is the field's trimmed text; the user id and name are passed
				// back unchanged.
				MyApplication.appContext.saveLogin(MyApplication.appContext.userId, mail.getText().toString().trim(), MyApplication.appContext.userName);
				showToast(reply);
				finish();
			}else if(msg.what == -1){
				showToast(msg.obj.toString());
			}
		}
	};
}
