/*
 * Shows a company ranking list that is fetched once when the screen opens. getData sends a rank
 * request with this activity as the callback. onGetData and onError forward the result to handler
 * as a message. handler either shows the error text as a toast, or stores the list and attaches a
 * new MyAdapt to listView. MyAdapt reads list for every row, so it is attached only after list has
 * been set.
 */
package com.ralvitor.bpal.threeonefive;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.RankInfo;
import com.ralvitor.util.ImageService;

public class Bp315RankAct extends BaseActivity implements IHttpCallback{
	private BaseListInfo<RankInfo> list;
	private ListView listView;
	/**
	 * Badge drawables are indexed by rank minus one, so rank 1 maps to index 0; the ten entries
	 * cover ranks 1 through 10.
	 */
	private int[] rankBadges = {R.drawable.company_1,R.drawable.company_2,R.drawable.company_3,R.drawable.company_4,R.drawable.company_5
						  ,R.drawable.company_6,R.drawable.company_7,R.drawable.company_8,R.drawable.company_9,R.drawable.company_10
						  };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp315_rank);
		getData();
		// The request is sent before listView is found. This order works because the reply is
		// processed by handler, which runs only after onCreate has returned on the same thread.
		listView = (ListView)findViewById(R.id.company_list);
		findViewById(R.id.home_id).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void getData(){
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315RANK);
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	/**
	 * The handler is bound to the thread that creates the activity, so list and listView change
	 * only there, whatever thread delivers the HTTP callbacks. Code -1 carries an error text; any
	 * other code carries the list.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				showToast(msg.obj.toString());
				return;
			}
			list = (BaseListInfo<RankInfo>) msg.obj;
			listView.setAdapter(new MyAdapt());
		}
	};
	@Override
	public void onGetData(Object[] data) {
		// Only the first element of data is used; handler casts it to BaseListInfo<RankInfo>.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
		
	}

	@Override
	public void onError(String reason) {
		handler.sendMessage(handler.obtainMessage(-1, reason));
	}
	 private class MyAdapt extends BaseAdapter {
		 /**
		  * Each adapter has its own ImageService, so every loaded list starts with a new instance.
		  */
		 private ImageService imageService = new ImageService();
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
			public View getView(final int position, View convertView, ViewGroup parent) {
				ViewHolder viewHolder;
				if (convertView == null) {
					viewHolder = new ViewHolder();
					convertView = LayoutInflater.from(Bp315RankAct.this).inflate(R.layout.bp315_rank_item, null);
					viewHolder.rank = (ImageView) convertView.findViewById(R.id.rank_id);
					viewHolder.logo = (ImageView) convertView.findViewById(R.id.company_logo);
					viewHolder.name = (TextView) convertView.findViewById(R.id.cmpany_tv);
					viewHolder.number = (TextView) convertView.findViewById(R.id.number);
					convertView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) convertView.getTag();
				}
				String imageUrl = "http://www.rankserver.example" + list.get(position).image_url;
				// The logo is tagged with its URL so the async callback can find the view that
				// still shows this row. A recycled row that has been retagged with another URL is
				// not found, so it keeps its new image.
				viewHolder.logo.setTag(imageUrl);
				// The code handles two outcomes. A non-null return is shown at once below, and the
				// callback sets a bitmap on whichever view still carries this URL.
				Bitmap bitmap = imageService.getBitmap(imageUrl,new ImageService.ImageCallback() {
					public void imageLoaded(Bitmap imageBitmap, String imageUrl) {
						ImageView iv = (ImageView)listView.findViewWithTag(imageUrl);
						if (iv != null) {
							iv.setImageBitmap(imageBitmap);
						}
					}
				},1);
				// When the result is null, a recycled row keeps its previous logo until the
				// callback replaces it.
				if (bitmap != null) {
					viewHolder.logo.setImageBitmap(bitmap);
				} 
				// pos is a 1-based rank string; for example, pos "3" gives index 2 and the
				// company_3 badge.
				int pos = Integer.valueOf(list.get(position).pos)-1;
				viewHolder.rank.setImageResource(rankBadges[pos]);
				viewHolder.name.setText(list.get(position).bp_party_name);
				viewHolder.number.setText(list.get(position).last_week_counts);
				return convertView;
			}
			private class ViewHolder {
				private ImageView rank;
				private ImageView logo;
				private TextView name;
				private TextView number;
			}
		}
}
