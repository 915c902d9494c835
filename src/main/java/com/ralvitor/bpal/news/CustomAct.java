/*
 * Displays the text passed in the "content" extra, which NewsMainAct sets from a custom channel
 * item's desc, and finishes when the back button is tapped.
 */
package com.ralvitor.bpal.news;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

/**
 * 
 * @Description: 自定义页面
 */
public class CustomAct extends BaseActivity {
	private TextView textView;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_custom);
		
		textView = (TextView) findViewById(R.id.custom_content);
		
		// A missing extra gives null, which leaves the content view empty.
		textView.setText(getIntent().getStringExtra("content"));
		findViewById(R.id.custom_back_id).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}
}
