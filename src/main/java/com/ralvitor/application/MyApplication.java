/*
 * Sets up app-wide state at startup: a static reference to the application, the display density,
 * and the login session restored from the default SharedPreferences. saveLogin and logout change
 * the stored keys and the in-memory fields together, so both stay in step.
 */
package com.ralvitor.application;

import android.app.Application;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.info.LoginInfo;

/**
 * The app: a static handle on itself, the screen density, and the login session, which is kept
 * in the default SharedPreferences together with the city number ("city") CityManager stores.
 */
public class MyApplication extends Application {
	private static final String KEY_USER_ID = "user_id";
	private static final String KEY_EMAIL = "user_mail";
	private static final String KEY_USER_NAME = "user_name";

	public static MyApplication appContext;
	public static float density;

	public boolean isLogin;
	public String userId;
	public LoginInfo info;
	public String userMail;
	public String userName;

	@Override
	public void onCreate() {
		super.onCreate();
		appContext = this;
		density = getResources().getDisplayMetrics().density;
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		userId = sp.getString(KEY_USER_ID, null);
		userMail = sp.getString(KEY_EMAIL, null);
		userName = sp.getString(KEY_USER_NAME, null);
		// Login status comes only from a stored user id, so a session saved with a null id reads
		// back as logged out.
		isLogin = userId != null;
		// Application.onCreate runs before any activity, so request URLs carry the saved city from
		// the first request on.
		HttpConfig.cityNum = sp.getString("city", null);
	}

	public void saveLogin(String userId, String email, String userName) {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.putString(KEY_USER_ID, userId)
				.putString(KEY_EMAIL, email)
				.putString(KEY_USER_NAME, userName)
				.commit();
		// commit writes synchronously, so the session is on disk before the fields change.
		this.userId = userId;
		this.userMail = email;
		this.userName = userName;
		isLogin = true;
	}

	public void logout() {
		PreferenceManager.getDefaultSharedPreferences(this).edit()
				.remove(KEY_USER_ID)
				.remove(KEY_EMAIL)
				.remove(KEY_USER_NAME)
				.commit();
		isLogin = false;
		userId = null;
		// info lives only in memory, and logout drops it along with the stored fields.
		info = null;
		userMail = null;
		userName = null;
	}
}
