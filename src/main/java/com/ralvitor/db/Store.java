/*
 * Static helpers that read and write one string in the default SharedPreferences; puts uses
 * commit, so the value is written before it returns.
 */
package com.ralvitor.db;

import android.content.Context;
import android.preference.PreferenceManager;

/**
 * String values kept in the app's default SharedPreferences.
 */
public class Store {

	public static String gets(Context context, String key, String defValue) {
		return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defValue);
	}

	public static void puts(Context context, String key, String value) {
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).commit();
	}
}
