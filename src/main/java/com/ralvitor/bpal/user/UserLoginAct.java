/*
 * Logs the user in. The login button sends the trimmed name and password to the LOGIN task. On
 * success the handler takes the LoginInfo, saves it with saveLogin, copies its id, email and name
 * into MyApplication.appContext, sets isLogin to true, shows info.desc and closes the screen; on
 * error it shows the reason. Other buttons open the registration screen (closing this one) or the
 * forget screen on top of this one.
 */
package com.ralvitor.bpal.user;

import android.content.Intent;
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
import com.ralvitor.http.info.LoginInfo;

public class UserLoginAct extends BaseActivity implements View.OnClickListener, IHttpCallback{
	private EditText name;
	private EditText password;

	
	/**
	 * what 1 carries the LoginInfo from data[0], and -1 carries the error text.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				LoginInfo info = (LoginInfo) msg.obj;
				// The login is saved through saveLogin and also copied into the in-memory fields
				// that other screens can read through appContext.
				MyApplication.appContext.saveLogin(info.user_id, info.email, info.user_name);
				MyApplication.appContext.userId = info.user_id;
				MyApplication.appContext.info=info;
				MyApplication.appContext.isLogin = true;
				MyApplication.appContext.userMail=info.email;
				MyApplication.appContext.userName=info.user_name;
				showToast(info.desc);
				finish();
			}else if(msg.what == -1){
				showToast((String) msg.obj);
			}
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_login);		
		init();
	}
	
	private void init() {
		 name = (EditText) findViewById(R.id.loginusername_edit);
		 password = (EditText) findViewById(R.id.loginpassword_edit);
		 findViewById(R.id.login).setOnClickListener(this);
		 findViewById(R.id.toquery).setOnClickListener(this);
		 findViewById(R.id.login_home_id).setOnClickListener(this);
		 findViewById(R.id.forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(UserLoginAct.this, UserForgetMailAct.class));
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_home_id:
			finish();
			break;
		case R.id.toquery:
			// This screen closes, so pressing back on the registration screen skips the login
			// screen.
			startActivity(new Intent(this, UserRegisterAct.class));
			finish();
			break;
		case R.id.login:
			getData();
		default:
			break;
		}
	}
	
	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.LOGIN);
		task.setParams(getKeywords());
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}
	private String[] getKeywords() {
		// The name comes first and the password second.
		return new String[] {name.getText().toString().trim(), password.getText().toString().trim() };
	}
	@Override
	public void onGetData(Object[] data) {
		// data[0] must be a LoginInfo, because the handler casts it to one.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}
	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}

}
