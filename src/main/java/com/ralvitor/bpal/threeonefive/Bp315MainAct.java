/*
 * Lists entries and a gallery of top images, both from BP315LIST requests sent with keywords and a
 * flag. The first request uses empty keywords and flag "0". The search button sets flag "1" and
 * the typed keywords, and hides the recommend area. Each reply reaches the handler as message 1,
 * which sets a new list adapter, sizes the page dots and starts the image download. Its
 * completion, message 2, sets the gallery adapter. Selecting a gallery image moves the dot index,
 * and tapping a list entry opens Bp315DetailAct.
 */
package com.ralvitor.bpal.threeonefive;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.Bp315Info;
import com.ralvitor.http.info.Bp315MainInfo;
import com.ralvitor.widget.PointsView;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class Bp315MainAct extends BaseActivity implements IHttpCallback,
		OnItemSelectedListener {

	private Gallery gallery;
	private ListView listView;
	private EditText editText;
	private ImageButton searchButton;
	/**
	 * Only the search button writes this, so it stays "1" after the home button leaves search
	 * mode.
	 */
	private String flag = "0";
	private String keywords = "";
	private Bp315MainInfo info;
	/**
	 * One slot per top entry, filled by the download thread; a slot is null until its image loads,
	 * or if it fails.
	 */
	private Bitmap[] bitmaps;
	private LinearLayout recommendLayout;
	/**
	 * True while a search has hidden the recommend area; the home button uses it to choose between
	 * showing the area again and finishing.
	 */
	private boolean isSearch = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bp315_main);
		// The reply is handled through the handler after onCreate returns, when the view fields
		// below are set.
		getData();
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setOnItemSelectedListener(this);
		listView = (ListView) findViewById(R.id.bp315_list);
		editText = (EditText) findViewById(R.id.bp315_edit_id);
		searchButton = (ImageButton) findViewById(R.id.search_btn);
		recommendLayout = (LinearLayout) findViewById(R.id.recommend_lay);
		findViewById(R.id.rank_main_id).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						startActivity(new Intent(Bp315MainAct.this,
								Bp315RankAct.class));
					}
				});
		searchButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isSearch = true;
				// Trimmed, so leading and trailing spaces are not sent; an empty field still
				// searches with "".
				keywords = editText.getText().toString().trim();
				flag = "1";
				getData();
				recommendLayout.setVisibility(View.GONE);
			}
		});
		findViewById(R.id.home_id).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaving search mode only restores the recommend area; the list keeps the search
				// results until the next reply.
				if (isSearch) {
					recommendLayout.setVisibility(View.VISIBLE);
					isSearch = false;
				} else {
					finish();
				}

			}
		});
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bp315Info info = (Bp315Info) parent.getItemAtPosition(position);
				Intent intent = new Intent(Bp315MainAct.this,
						Bp315DetailAct.class);
				intent.putExtra("id", info.id);
				startActivity(intent);
			}
		});
		findViewById(R.id.to_make).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(Bp315MainAct.this, Bp315MakeAct.class));
			}
		});
	}

	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.BP315LIST);
		task.setParams(new String[] { keywords, flag });
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				info = (Bp315MainInfo) msg.obj;
				// The adapter reads info when it draws, so it is set after info is replaced.
				listView.setAdapter(new MyAdapt());
				PointsView point = (PointsView) findViewById(R.id.point);
				point.setCount(info.bpTopInfos.size());
				// Sized to this reply's top count; the gallery adapter later reads bitmaps and
				// info by the same positions.
				bitmaps = new Bitmap[info.bpTopInfos.size()];
				// Downloads the top images one by one off the main thread, each appended to a
				// fixed host prefix, into this response's own info and array, which a later search
				// replaces. An image that fails stays empty. Message 2 sets the gallery adapter
				// once all of them are done.
				final Bp315MainInfo top = info;
				final Bitmap[] images = bitmaps;
				new Thread() {
					@Override
					public void run() {
						URL url;
						for (int i = 0; i < top.bpTopInfos.size(); i++) {
							try {
								url = new URL("http://www.portal.example"
										+ top.bpTopInfos.get(i).image_url);
								InputStream in = url.openStream();
								// decodeStream returns null for data it cannot decode, which also
								// leaves the slot empty.
								images[i] = BitmapFactory.decodeStream(in);
								in.close();
							} catch (MalformedURLException e) {
								e.printStackTrace();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(2);
					}
				}.start();
			} else if (msg.what == 2) {
				// Reads the fields info and bitmaps, not the thread's local copies, so it shows
				// whatever reply was stored last.
				gallery.setAdapter(new ImageAdapter(Bp315MainAct.this));
			}
		}
	};

	@Override
	public void onGetData(Object[] data) {
		// Only data[0] is used, and it must be a Bp315MainInfo.
		handler.sendMessage(handler.obtainMessage(1, data[0]));
	}

	@Override
	public void onError(String reason) {

	}

	private class MyAdapt extends BaseAdapter {
		@Override
		public int getCount() {
			return info.bp315Infos.size();
		}

		@Override
		public Object getItem(int position) {
			return info.bp315Infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			TextView tv;
			// Recycled rows are reused, and the title view is kept in the row's tag, so
			// findViewById runs only when a row is first inflated.
			if (convertView == null) {
				view = LayoutInflater.from(Bp315MainAct.this).inflate(
						R.layout.bp315_item, null);
				tv = (TextView) view.findViewById(R.id.bp315_title_tv);
				view.setTag(tv);
			} else {
				view = convertView;
				tv = (TextView) view.getTag();
			}
			tv.setText(info.bp315Infos.get(position).title);
			return view;
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only selections in the gallery move the page dots to the selected position.
		if (parent.getId() == R.id.gallery) {
			PointsView pview = (PointsView) findViewById(R.id.point);
			pview.setIndex(position);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	public class ImageAdapter extends BaseAdapter {
		private Context mContext;

		public ImageAdapter(Context c) {
			mContext = c;
		}

		public int getCount() {
			return info.bpTopInfos.size();
		}

		public Object getItem(int position) {
			return info.bpTopInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView imageView = new ImageView(mContext);
			// For a missing image, the view is returned empty, with no layout params or scale
			// type.
			if(bitmaps[position]!=null){
				imageView.setImageBitmap(bitmaps[position]);
				imageView.setLayoutParams(new Gallery.LayoutParams(
						Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
				imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			return imageView;
		}
	}
}
