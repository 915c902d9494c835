package com.ralvitor.bpal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

/**
 * Base for the app's screens: keeps the activity as baseContext, shows toasts, and finishes itself
 * when the kill_progressbpal broadcast arrives, so one broadcast can close every open screen.
 */
public class BaseActivity extends Activity {
	protected Context baseContext;

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context.getPackageName().equals(BaseActivity.this.getPackageName()))
				BaseActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		baseContext = this;
		// Registered for the whole life of the screen. Subclasses must call super.onCreate,
		// because unregisterReceiver in onDestroy throws for a receiver that was never registered.
		registerReceiver(receiver, new IntentFilter("com.eoutch.maapin.kill_progressbpal"));
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	protected void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}
}
