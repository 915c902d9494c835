/*
 * Lists expert questions either by group or by keyword search, using one SEARCH_BP_QUESTION task
 * whose parameters are keywords, flag and group id. The first response builds a row of group tabs
 * as well as the question list. Selecting the first tab then sends a second request for that
 * group, and later responses only rebuild the list. Tabs, the search button and the back button
 * change the shared keywords, flag, id and isSearch fields before calling getData. Rows open
 * ExpertDetialAct with the question id.
 */
package com.ralvitor.bpal.expert;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.SimpleAdapter;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.http.info.ExpertGroupAndQueInfo;
import com.ralvitor.http.info.ExpertGroupInfo;
import com.ralvitor.http.info.ExpertQuestionInfo;
import com.ralvitor.widget.MyHScrollView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 专家解答
 */
public class ExpertListAct extends BaseActivity implements AdapterView.OnItemClickListener,
		IHttpCallback {
	private Context mContext;
	private ListView questionList;
	private EditText editText;
	private ImageButton search;
	private View foot;
	/**
	 * Stays true until the first response is handled, so the group tabs are built only once.
	 */
	private Boolean begin = true;
	private String keywords = "";
	/**
	 * 0:是分组ID，1：是搜索
	 */
	private String flag = "0";
	/**
	 * Group id sent along with flag "0". It is empty on the first request, before any tab has been
	 * picked.
	 */
	private String id = "";
	private ExpertGroupAndQueInfo info;
	private BaseListInfo<ExpertQuestionInfo> questInfo;
	/**
	 * Set while search results are shown. The back button then brings the tag bar back instead of
	 * closing the screen.
	 */
	private boolean isSearch=false;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_answer_list);
		mContext = this;
		questionList = (ListView) findViewById(R.id.expert_ask_list);
		editText = (EditText) findViewById(R.id.search_edit_id);
		search = (ImageButton) findViewById(R.id.search_btn);
		search.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The search leaves id unchanged; flag "1" is what marks the request as a keyword
				// search.
				keywords=editText.getText().toString().trim();
				flag = "1";
				findViewById(R.id.expert_tag_layer).setVisibility(View.GONE);
				isSearch=true;
				getData();
			}
		});

		getData();
		findViewById(R.id.ask_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(ExpertListAct.this,ExpertAskAct.class));
			}
		});
		findViewById(R.id.back_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSearch){
					findViewById(R.id.expert_tag_layer).setVisibility(View.VISIBLE);
					isSearch=false;
				}else{
					finish();
				}
			}
		});

	}

	private MyHScrollView tagScroll;

	public void initScrollView() {
		tagScroll = (MyHScrollView) findViewById(R.id.tag_scrollView);// 获取Ho的对象引用
		tagScroll.setArrow(findViewById(R.id.tag_arrLeft),
				findViewById(R.id.tag_arrRight));
		ViewGroup vg = (ViewGroup) tagScroll.getChildAt(0);// 获得Ho的的子对象,getChildAt(0)]获得第0位 对象引用
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);// 设置布局的宽度
		params.rightMargin = 20;
		for (int i = 0; i < info.groupInfos.size(); i++) {
			ExpertGroupInfo eInfo = info.groupInfos.get(i);
			RadioButton tv = new RadioButton(this);
			// A transparent drawable hides the radio circle so the button looks like a text tab.
			// Its tag holds the index i into info.groupInfos, which itemClick passes on as the
			// position.
			tv.setButtonDrawable(new ColorDrawable(0));
			tv.setPadding(1, 1, 1, 1);
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(15);
			tv.setTag(i);
			tv.setLines(1);
			tv.setBackgroundResource(R.drawable.news_item_bg);
			tv.setText(eInfo.name);
			tv.setOnClickListener(itemClick);
			vg.addView(tv, params);
			tv.setOnCheckedChangeListener(mCheckLis);
		}
		// Clicking the first tab checks it and sends a request for its group. That response is
		// posted to mHandler, so it is handled after begin has become false and rebuilds only the
		// list.
		if (vg.getChildCount() > 0) {
			vg.getChildAt(0).performClick();
		}
	}

	
	private View.OnClickListener itemClick = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Tabs reuse the activity's onItemClick, passing the tab index as the position and
			// null for parent and view. The question list has its own listener in initListView.
			onItemClick(null, null, (Integer) view.getTag(), 0);//回调+索引
		}
	};
	
	/**保存当前选中的checkbox */
	private CompoundButton saved;
	private CompoundButton.OnCheckedChangeListener mCheckLis=new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton buttonView,
				boolean isChecked) {
			// Keeps a single tab checked: when a button becomes checked, the previously saved one
			// is unchecked. That unchecking fires this listener again with isChecked false, which
			// leaves saved unchanged.
			if (isChecked) {
				if (saved != buttonView && saved != null) {
					saved.setChecked(false);
				}
				saved = buttonView;
			}
		}
	};

	public void initListView() {
		findViewById(R.id.no_message_fram).setVisibility(View.GONE);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (ExpertQuestionInfo qInfo : info.questionInfos) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("title", qInfo.title);
			map.put("id", qInfo.id);
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				R.layout.expert_answer_item, new String[] { "title" },
				new int[] { R.id.expert_title });
		questionList.setAdapter(adapter);
		questionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				@SuppressWarnings("unchecked")
				Map<String, String> map = (Map<String, String>) parent
						.getItemAtPosition(position);
				Intent intent = new Intent(ExpertListAct.this,
						ExpertDetialAct.class);
				// The id stored in each row's map is what ExpertDetialAct reads as its question
				// id.
				intent.putExtra("experInfo", map.get("id"));
				startActivity(intent);
			}
		});
		// The empty notice is hidden at the start of every rebuild and shown again only when the
		// response contains no questions.
		if(list.size()==0){
			findViewById(R.id.no_message_fram).setVisibility(View.VISIBLE);
		}
	}

	private void getData() {
		IHttpTask task = HttpTaskFactory.getFactory().createTask(HttpTaskFactory.SEARCH_BP_QUESTION);
		task.setParams(new String[] { keywords, flag, id });
		HttpTaskFactory.getFactory().sendRequest(this, task);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long rowId) {
		// Picking a group clears any search keywords and puts flag back into group mode. If no
		// response has arrived yet, the previous id is sent again.
		keywords = "";
		flag = "0";
		if (info != null) {
			id = info.groupInfos.get(position).id;
		}
		getData();
	}

	@Override
	public void onGetData(Object[] data) {
		mHandler.sendMessage(mHandler.obtainMessage(1, data[0]));
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// what 1 carries an ExpertGroupAndQueInfo from onGetData, and -1 carries error text
			// from onError. This handler runs on the activity's thread, so the views can be
			// changed here.
			if (msg.what == 1) {
				if (begin) {
					info = (ExpertGroupAndQueInfo) msg.obj;
					initScrollView();
					initListView();
					begin = false;
				} else {
					info = (ExpertGroupAndQueInfo) msg.obj;
					initListView();
				}
			} else if (msg.what == -1) {
				showToast(msg.obj.toString());
			}
		};
	};

	@Override
	public void onError(String msg) {
		mHandler.sendMessage(mHandler.obtainMessage(-1, msg));
	}

}
