package com.ralvitor.util;

import android.app.Activity;
import android.content.Intent;

import com.ralvitor.util.gps.service.MPLocationService;

public class YeetouchUtil {

	/**
	 * Quits the app: the kill broadcast closes every BaseActivity and BaseMapAct screen, the
	 * location service is stopped, and the calling activity is finished together with the
	 * activities below it in its task.
	 */
	public static void exit(Activity activity) {
		// The action string must match the one the screens register their receivers for.
		activity.sendBroadcast(new Intent("com.eoutch.maapin.kill_progressbpal"));
		activity.stopService(new Intent(activity, MPLocationService.class));
		// finishAffinity needs API 16 or later.
		activity.finishAffinity();
	}
}
