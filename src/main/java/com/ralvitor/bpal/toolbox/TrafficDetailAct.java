/*
 * Lists the routes passed in the intent's "route_list" extra, with one item per route that shows
 * its description, start, end and steps. Each item's content view is tagged with its index.
 * Tapping the content returns that index as "route_index" and closes the screen. Tapping the title
 * collapses or expands the content. The "traffic_mode" extra decides which icon each step gets.
 */
package com.ralvitor.bpal.toolbox;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;
import com.ralvitor.http.info.TrafficDetailInfo;
import com.ralvitor.util.gps.MapLogic;

public class TrafficDetailAct extends BaseActivity implements View.OnClickListener {
	private ViewGroup content;
	private TrafficDetailInfo[] mInfos;
	/**
	 * The traffic mode from the intent, 0 if absent. initSteps uses it to pick step icons.
	 */
	private int mode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.traffic_detial);
		content=(ViewGroup)findViewById(R.id.traffic_ways);
		mode=getIntent().getIntExtra("traffic_mode", 0);
		
		// A null "route_list" extra makes routes.length throw, so callers must always supply this
		// array.
		Object[] routes=(Object[]) getIntent().getSerializableExtra("route_list");
		
		((TextView)findViewById(R.id.overview)).setText(String.format("共找到%d条路线", routes.length));
		
		// Keeps the routes in list order, so the index in each view's tag matches a slot here.
		mInfos=new TrafficDetailInfo[routes.length];
		ViewGroup item=null, steps;
		TextView title=null;
		TrafficDetailInfo info;
		LayoutInflater inflater=LayoutInflater.from(this);
		
		for(int i=0; i<routes.length; ++i){
			info=(TrafficDetailInfo) routes[i];
			mInfos[i]=info;
			item=(ViewGroup) inflater.inflate(R.layout.traffic_detail_item, null);
			View itemContent=item.findViewById(R.id.tric_content);
			// onClick reads this tag back and returns it as "route_index".
			itemContent.setTag(i);
			
			title=(TextView) item.findViewById(R.id.tric_title);
			title.setText(info.describe);
			steps=(ViewGroup) item.findViewById(R.id.tric_steps);
			initSteps(steps, info);
			
			((TextView)itemContent.findViewById(R.id.start)).setText(info.start);
			((TextView)itemContent.findViewById(R.id.end)).setText(info.end);
			
			itemContent.setOnClickListener(this);
			title.setOnClickListener(this);
			content.addView(item);
		}
	}
	
	private void initSteps(ViewGroup steps, TrafficDetailInfo info){
		// In driving mode one icon is used for all steps. In bus mode it is chosen per step below.
		// In any other mode it stays 0, and passing 0 sets no icon.
		int dRes=0;
		if(MapLogic.TrafficMode.isDriving(mode)){
			dRes=R.drawable.tric_drive;
		}
		String step;
		// Converts dp to pixels: at density 2.0 the 15dp left padding becomes 30px.
		float scale=getResources().getDisplayMetrics().density;
		for(int j=0; j<info.steps.length; ++j){
			step=info.steps[j];
			// 如果是公交时
			if(MapLogic.TrafficMode.isBus(mode)){
				// Steps starting with this prefix get the walk icon, and every other bus step gets
				// the bus icon.
				if(step.startsWith("步行")) dRes=R.drawable.tric_walk;
				else dRes=R.drawable.tric_bus;
			}
			TextView t=new TextView(this);
			// The style is applied first, so the size and colour set next override it.
			t.setTextAppearance(this, R.style.traffic_item);
			t.setTextSize(14);
			t.setGravity(Gravity.CENTER_VERTICAL);
			t.setTextColor(getResources().getColor(R.color.content_black));
			t.setPadding((int)(15*scale), (int)(8*scale), 0, 0);
			t.setCompoundDrawablePadding((int)(5*scale));
			t.setText(step);
			t.setCompoundDrawablesWithIntrinsicBounds(dRes, 0, 0, 0);
			steps.addView(t);
		}
	}
	
	@Override
	protected void onDestroy() {
		mInfos=null;
		System.gc();
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.tric_content){
			// A copy of the intent is sent back with "route_index" added.
			// The route list is removed from the copy, so the result does not carry it back, and
			// the screen's own intent keeps it for when it is created again, as after a rotation.
			Intent data=new Intent(getIntent());
			data.removeExtra("route_list");
			data.putExtra("route_index", (Integer)v.getTag());
			setResult(RESULT_OK, data);
			finish();
		}else if(v.getId()==R.id.tric_title){
			// The content view is found through the title's parent, so the title and tric_content
			// must share a parent in the item layout.
			View content=((ViewGroup)v.getParent()).findViewById(R.id.tric_content);
			// tric_c marks a collapsed item and tric_e an expanded one.
			if(content.getVisibility()==View.VISIBLE) {
				content.setVisibility(View.GONE);
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tric_c, 0, 0, 0);
			} else {
				content.setVisibility(View.VISIBLE);
				((TextView)v).setCompoundDrawablesWithIntrinsicBounds(R.drawable.tric_e, 0, 0, 0);
			}
		}
	}
}
