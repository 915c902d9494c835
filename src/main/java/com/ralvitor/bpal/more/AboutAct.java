/*
 * Shows the about screen, fills the version label with a fixed string formatted as "V… for
 * android", and closes the screen when the home button is tapped.
 */
package com.ralvitor.bpal.more;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvitor.bpal.BaseActivity;
import com.ralvitor.bpal.R;

public class AboutAct extends BaseActivity {

    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.about);

	((TextView) findViewById(R.id.version_text)).setText(String.format(
		"V%s for android", "1.0.4.0"));

	findViewById(R.id.home_id).setOnClickListener(new View.OnClickListener() {
	    public void onClick(View v) {
		finish();
	    }
	});
    }

}
