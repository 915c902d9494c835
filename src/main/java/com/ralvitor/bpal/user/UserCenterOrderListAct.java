/*
 * Shows the user's orders page by page and lets the user filter them by status. getData sends the
 * current offset, the product id and the status to the MY_ORDER task; onGetData and onError post
 * the result to mHandler, so the list and views are only changed in handleMessage. The handler
 * appends each page to list, adds a footer row when more pages exist, refreshes the adapter and
 * hides the spinner that getData showed. Setting list to null before getData, as onResume and the
 * filter dialog do, makes the next request start again at offset 0. Tapping the footer row loads
 * the next page, and tapping an order opens the detail screen for that order.
 */
package com.ralvitor.bpal.user;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.MyOrderInfo;
import com.ralvitor.util.ViewUtil;

public class UserCenterOrderListAct extends BaseActivity implements IHttpCallback, AdapterView.OnItemClickListener {

	private ListView lv;
	/**
	 * Null means no page has arrived for the current filter yet; getCount then reports 0 rows and
	 * getData sends offset "0".
	 */
	private BaseListInfo<MyOrderInfo> list = null;
	/**
	 * Present only while the last page said more rows exist; its row position is always
	 * list.size(), which onItemClick relies on.
	 */
	private View foot;
	/**
	 * Stays empty in this class, so each request sends an empty string in this slot.
	 */
	private String bp_insure_prod_id = "";// 险种id
	/**
	 * The empty string means no filter; it is set from the "status" intent extra or from the
	 * filter dialog.
	 */
	private String status = "";// 状态
	private AlertDialog selectDailog;
	private MyAdapter myAdapter;
	/**
	 * statusNames and statusIds are parallel arrays. The picked index maps a label to the status sent to
	 * the server, and "" means no status filter.
	 */
	private String[] statusNames = {"询价订单记录","待报价", "待确认", "待支付", "待出单", "交易成功", "交易关闭" };
	private String[] statusIds = {"", "0", "1", "2", "3", "4", "5" };
	
	/**
	 * what 1 carries a page (or null) from onGetData, and what 2 carries an error text from
	 * onError; both end by hiding the spinner.
	 */
	Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// After a reset the first page fills a new list; each later page is appended to
				// it.
				if (list == null) {
					list = new BaseListInfo<MyOrderInfo>();
				}
				// The footer is removed first and added back only when the page has more rows, so
				// it never shows twice and stays the last row.
				if (foot != null) {
					lv.removeFooterView(foot);
					foot = null;
				}
				BaseListInfo<MyOrderInfo> page =(BaseListInfo<MyOrderInfo>) msg.obj;
				// A null page adds nothing and offers no next page.
				if (msg.obj != null) {
					list.addAll(page);
				}
				if (page != null && page.hasMore) {
					if (foot == null) {
						foot = ViewUtil.getFooterView(getApplicationContext());
						lv.addFooterView(foot);
					} else {
						lv.addFooterView(foot);
					}
				} else {
					if (foot != null) {
						lv.removeFooterView(foot);
						foot = null;
					}
				}
				// The adapter is bound again and notified so that rows and footer are redrawn from
				// the updated list.
				lv.setAdapter(myAdapter);
				myAdapter.notifyDataSetChanged();
				
				break;
			case 2:
				Toast.makeText(UserCenterOrderListAct.this, (String) msg.obj, Toast.LENGTH_LONG).show();
				break;

			default:
				break;
			}
			// Runs for every message, so each response clears the spinner whether it succeeded or
			// failed.
			findViewById(R.id.progress_id).setVisibility(View.GONE);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center_order_list);
		// A non-empty extra starts the screen filtered, and the title shows its label from
		// getStatus; an id getStatus does not know shows an empty label but still filters.
		String statusExtra = getIntent().getStringExtra("status");
		if(!TextUtils.isEmpty(statusExtra)){
			status = statusExtra;
			((TextView) findViewById(R.id.title_filter)).setText(getStatus(status));
		}
		
		lv = (ListView) findViewById(R.id.order_list);
				findViewById(R.id.title_filter).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDailog(statusNames, statusIds);
					}
				});

				findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
		// No data is loaded here, because onResume makes the first request.
		myAdapter = new MyAdapter();
		lv.setAdapter(myAdapter);
		lv.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Resetting here reloads from offset 0 each time the screen returns, for example after the
		// detail screen; the ListView is told at once so it draws no rows of the dropped list.
		list = null;
		myAdapter.notifyDataSetChanged();
		getData();
	}

	private void getData() {
		findViewById(R.id.progress_id).setVisibility(View.VISIBLE);
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.MY_ORDER);
		// The offset is the number of rows already held: with 20 rows loaded it sends "20", and
		// after a reset it sends "0".
		task.setParams(new String[] {list == null ? "0" : list.size() + "",bp_insure_prod_id, status});
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	/**
	 * statusNames supplies the labels; the picked index is used in both arrays, so which = 3 shows
	 * the label at index 3 and sends status "2", and which = 0 clears the filter.
	 */
	private void showDailog(final String[] statusNames, final String[] statusIds) {
		selectDailog = new AlertDialog.Builder(this).setItems(statusNames,
		new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog,
					int which) {
				((TextView) findViewById(R.id.title_filter)).setText(statusNames[which]);
				status = statusIds[which];
				// The old rows are dropped and the ListView is told before the new request, so the
				// new filter loads from offset 0.
				list = null;
				myAdapter.notifyDataSetChanged();
				getData();
			}
		}).create();
		selectDailog.show();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions at or past list.size() can only be the footer row, so tapping it loads the
		// next page; while a fresh first page is on its way (list is null) the tap waits for it.
		if (list == null) {
			return;
		}
		if (position >= list.size()) {
			// A tap while that page is still loading would ask for the same page again.
			if (findViewById(R.id.progress_id).getVisibility() == View.VISIBLE) return;
			getData();
		} else {
			// The tapped order is passed under the key "orderInfo".
			Intent i=new Intent(this, UserCenterOrderDetailAct.class);
			i.putExtra("orderInfo", list.get(position));
			startActivity(i);
		}

	}
	@Override
	public void onGetData(Object[] data) {
		// The page in data[0] goes to mHandler, which was created on the UI thread, so the list is
		// only touched there.
		mHandler.sendMessage(mHandler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {
		mHandler.sendMessage(mHandler.obtainMessage(2, reason));
	}
	
	/**
	 * Turns a status id into its label; "" and unknown ids give an empty string. For example, "2"
	 * gives the same label as statusNames[3].
	 */
	private String getStatus(String status){
		return "0".equals(status) ? "待报价" : 
			"1".equals(status) ? "待确认" :
			"2".equals(status) ? "待支付" : 
			"3".equals(status) ? "待出单" : 
			"4".equals(status) ? "交易成功" : 
			"5".equals(status) ? "交易关闭" : "";
	}
	
	/**
	 * Reads the activity's list directly, so every change to list must be followed by
	 * notifyDataSetChanged.
	 */
	private class MyAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		
		public MyAdapter() {
			inflater = LayoutInflater.from(getApplicationContext());
		}
		
		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position rather than the order, so code that needs the order reads
			// list.get(position).
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.user_center_order_item, parent,false);
			}
			// Backgrounds alternate, with bg2 on even rows and bg1 on odd rows; both branches set
			// one because a recycled row keeps its old background.
			if (position % 2 == 0){				
				convertView.findViewById(R.id.item_title).setBackgroundResource(R.drawable.list_item_bg2);
			}else{
				convertView.findViewById(R.id.item_title).setBackgroundResource(R.drawable.list_item_bg1);	
			}
			((TextView) convertView.findViewById(R.id.order_num)).setText("订单号："+ list.get(position).order_no);
			((TextView) convertView.findViewById(R.id.order_time)).setText(list.get(position).created_at);
			((TextView) convertView.findViewById(R.id.order_status)).setText(getStatus(list.get(position).status));
			((TextView) convertView.findViewById(R.id.order_money)).setText(list.get(position).premium);
			return convertView;
		}
	}
}
