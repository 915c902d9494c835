/*
 * Collects a question (title, details, name and mail) from a form, checks that each trimmed field
 * is filled in, and submits it as an HTTP task built by HttpTaskFactory with this activity as the
 * callback. The result callbacks only post messages to mHandler. mHandler shows the returned text
 * and then either closes the screen on success or keeps it open on error.
 */
package com.ralvitor.bpal.expert;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;

public class ExpertAskAct extends BaseActivity implements IHttpCallback {
	
	/**
	 * Messages run on the thread that created the activity, so the toasts and finish() happen
	 * there whichever thread the callbacks arrive on. what 1 comes from onGetData and closes the
	 * screen. what 2 comes from onError and leaves the form open for another try.
	 */
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg){
			switch (msg.what) {
			case 1:
				Toast.makeText(ExpertAskAct.this.getApplicationContext(), msg.obj.toString(), Toast.LENGTH_SHORT).show();
				ExpertAskAct.this.finish();
				break;
			case 2:
				Toast.makeText(ExpertAskAct.this.getApplicationContext(),msg.obj.toString(), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_ask);
		
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		findViewById(R.id.btn_sure_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Fields are checked in the order title, info, name, mail, and only the first
				// empty one is marked with an error. Because the getters trim, a field holding
				// only spaces counts as empty.
				if(TextUtils.isEmpty(getTitleString())){
					((EditText)findViewById(R.id.ask_title_id)).setError("内容不能为空");
				}else if(TextUtils.isEmpty(getInfoString())){
					((EditText)findViewById(R.id.ask_info_id)).setError("内容不能为空");
				}else if(TextUtils.isEmpty(getNameString())){
					((EditText)findViewById(R.id.ask_name_id)).setError("内容不能为空");
				}else if(TextUtils.isEmpty(getMailString())){
					((EditText)findViewById(R.id.ask_mail_id)).setError("内容不能为空");
				}else{
					postData();
				}
			}
		});
	}

	private void postData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.MAKE_BP_QUESTION);
		// The array order is name, mail, title, info, which differs from the order of the checks
		// above.
		task.setParams(new String[]{getNameString(),getMailString(),getTitleString(),getInfoString()});
		HttpTaskFactory.getFactory().sendRequest(ExpertAskAct.this, task);
	}

	/**
	 * Each getter reads the EditText afresh on every call, so validation and posting both see the
	 * current text.
	 */
	private String getTitleString(){
		return ((EditText)findViewById(R.id.ask_title_id)).
				getText().toString().trim();
	}

	private  String getInfoString(){
		return ((EditText)findViewById(R.id.ask_info_id)).
				getText().toString().trim();
	}

	private String getNameString(){
		return ((EditText)findViewById(R.id.ask_name_id)).
				getText().toString().trim();
	}
	
	private String getMailString(){
		return ((EditText)findViewById(R.id.ask_mail_id)).
				getText().toString().trim();
	}
	
	@Override
	public void onGetData(Object[] data) {
		mHandler.sendMessage(mHandler.obtainMessage(1,data[0]));
	}

	@Override
	public void onError(String msg) {
		mHandler.sendMessage(mHandler.obtainMessage(2,msg));
	}
	
}
