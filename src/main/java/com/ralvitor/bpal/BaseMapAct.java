/*
 * A map activity base that closes itself on request. onCreate registers a receiver for one
 * broadcast action, and that receiver calls finish when the delivering context's package matches
 * this activity's package.
 */
package com.ralvitor.bpal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.mapabc.mapapi.MapActivity;

public class BaseMapAct extends MapActivity {
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (context.getPackageName().equals(BaseMapAct.this.getPackageName()))
				BaseMapAct.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerReceiver(receiver, new IntentFilter("com.eoutch.maapin.kill_progressbpal"));
	}

	@Override
	protected void onDestroy() {
		// The receiver is unregistered before the superclass teardown, so a later broadcast cannot
		// finish an activity that is already being destroyed.
		unregisterReceiver(receiver);
		super.onDestroy();
	}

}
