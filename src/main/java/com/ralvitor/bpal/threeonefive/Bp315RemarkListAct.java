/*
 * Shows the remarks for one item, identified by the "id" intent extra, and lets the user send a
 * new remark. getData loads the list with this activity as the callback, and its replies reach
 * handler as codes 1 and -1. getReamrk posts the trimmed edit text with the id through an
 * anonymous callback that uses codes 2 and -2. handler turns code 1 into a new MyAdapt and shows
 * the text of any other code as a toast.
 */
package com.ralvitor.bpal.threeonefive;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.RemarkInfo;

public class Bp315RemarkListAct extends BaseActivity implements IHttpCallback{
	private ListView listView;
	private BaseListInfo<RemarkInfo> list;
	/**
	 * onCreate replaces this with the "id" extra, which is null when the intent lacks it. Both
	 * requests send this value.
	 */
	private String id = "";
	private EditText editText;
	/**
	 * Set from the edit box on each send tap, just before getReamrk reads it.
	 */
	private String keywords = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp315_remark_list);
		id = getIntent().getStringExtra("id");
		listView = (ListView)findViewById(R.id.remark_list);
		editText = (EditText)findViewById(R.id.remark_edit);
		getData();
		findViewById(R.id.send_button_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is trimmed, so "  hi " is sent as "hi"; no empty check is made before
				// sending.
				keywords = editText.getText().toString().trim();
				getReamrk();
			}
		});

		findViewById(R.id.home_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getReamrk(){
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315REMARK);
		// Parameter order is the id, then the remark text.
		task.setParams(new String[]{id,keywords});
		HttpTaskFactory.getFactory().sendRequest(new IHttpCallback() {
			
			@Override
			public void onGetData(Object[] data) {
				// Codes 2 and -2 let handler tell the send result apart from the list load. Both
				// end up as a toast of the returned object's text.
				handler.sendMessage(handler.obtainMessage(2, data[0]));
			}
			
			@Override
			public void onError(String reason) {
				handler.sendMessage(handler.obtainMessage(-2,reason));
				
			}
		}, task);
	}
	private void getData(){
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315REMARKLIST);
		task.setParams(id);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	/**
	 * The handler is created on the activity's thread, so the adapter is set there whichever
	 * thread calls back.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				list = (BaseListInfo<RemarkInfo>) msg.obj;
				listView.setAdapter(new MyAdapt());
			}else if(msg.what==-1){
				showToast(msg.obj.toString());
			}else if(msg.what==2){
				showToast(msg.obj.toString());
			}else if(msg.what==-2){
				showToast(msg.obj.toString());
			}
			
		}
	};
	
	
	@Override
	public void onGetData(Object[] data) {
		// Only data[0] is used; handler casts it to BaseListInfo<RemarkInfo>.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
		
	}

	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1,reason));
	}
	
	private class MyAdapt extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Each row is inflated once, and its text views are cached in a ViewHolder on the
			// row's tag so recycled rows skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(Bp315RemarkListAct.this).inflate(R.layout.bp315_remark_list_item, null);
				viewHolder.name = (TextView) convertView.findViewById(R.id.remark_name_item);
				viewHolder.time = (TextView) convertView.findViewById(R.id.remark_time_item);
				viewHolder.content = (TextView) convertView.findViewById(R.id.remark_content_item);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			viewHolder.name.setText(list.get(position).user_name);
			viewHolder.time.setText(list.get(position).created_at );
			viewHolder.content.setText(list.get(position).info);
			
			return convertView;
		}

		private class ViewHolder {
			
			public TextView name;
			public TextView time;
			public TextView content;
		}
	}
}
