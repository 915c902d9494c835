/*
 * Registers a new account. The create button checks that the password and confirm fields match
 * exactly, then sends the trimmed user name, password and email to the REGISTER task. A success
 * reply carries a LoginInfo, and the handler treats it as a login: it saves it with saveLogin,
 * copies its id, email and name into MyApplication.appContext, sets isLogin to true, shows
 * info.desc and closes the screen. An error only shows the reason.
 */
package com.ralvitor.bpal.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.LoginInfo;

/**
 * 注册
 */
public class UserRegisterAct extends BaseActivity implements IHttpCallback, View.OnClickListener {

	private EditText user;
	private EditText password;
	private EditText confirmPassword;
	private EditText mail;
	private Button createUser;
	
	/**
	 * Handles the reply the same way UserLoginAct does, so a new account is logged in as soon as
	 * it is created.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what == 1){
				LoginInfo info = (LoginInfo) msg.obj;
				MyApplication.appContext.saveLogin(info.user_id, info.email, info.user_name);
				MyApplication.appContext.userId = info.user_id;
				MyApplication.appContext.info = info;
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
		setContentView(R.layout.user_register);
		init();
	}

	/**
	 * 初始化
	 */

	private void init() {
		user = (EditText) findViewById(R.id.username_edit);
		password = (EditText) findViewById(R.id.password_edit);
		confirmPassword = (EditText) findViewById(R.id.confirm_edit);
		mail = (EditText) findViewById(R.id.mail_edit);
		findViewById(R.id.createuser).setOnClickListener(this);
		findViewById(R.id.register_home_id).setOnClickListener(this);
	}
	
	private String[] getKeywords() {
		// The order is user name, password, then email; the confirm field is only checked locally.
		return new String[] { user.getText().toString().trim(),password.getText().toString().trim() , mail.getText().toString().trim()};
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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.register_home_id:
			finish();
			break;
		case R.id.createuser:
			checkGo();
		default:
			break;
		}
	}
	
	private void checkGo(){
		// The fields are compared as typed, before trimming; the request is sent only when they
		// match.
		if(!confirmPassword.getText().toString().equals(password.getText().toString())){
			showToast("密码不一致");
		}else{
			getData();
		}
	}
	
	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.REGISTER);
		task.setParams(getKeywords());
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}
}
