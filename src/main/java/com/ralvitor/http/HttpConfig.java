package com.ralvitor.http;

import com.ralvitor.application.MyApplication;
import com.ralvitor.util.gps.GPSConstInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Request prefix of the backend. The base URL comes from the system property bpal.server; the
 * query carries the logged-in user, the current location, the city and the app version, and ends
 * with the il parameter, whose value HttpTaskFactory appends.
 */
public class HttpConfig {
	public static String cityNum;

	public static String reqHeadUrl(boolean specialPL) {
		return head() + "&pl=NULL&il=";
	}

	public static String reqHeadUrlSPMaapin(boolean specialPL) {
		return head() + "&pl=maapin&il=";
	}

	private static String head() {
		MyApplication app = MyApplication.appContext;
		String uid = "";
		String ver = "";
		if (app != null) {
			// A user id is sent only while logged in; otherwise uid is empty.
			if (app.isLogin && app.userId != null) {
				uid = app.userId;
			}
			try {
				ver = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
			} catch (Exception e) {
			}
		}
		return System.getProperty("bpal.server", "http://localhost:8080") + "/bpal/api?uid=" + encode(uid)
				+ "&lat=" + GPSConstInfo.getLatitudeE6() / 1e6
				+ "&lng=" + GPSConstInfo.getLongitudeE6() / 1e6
				+ "&city=" + encode(cityNum)
				+ "&ver=" + encode(ver);
	}

	private static String encode(String s) {
		// A missing value, such as a city not yet chosen, is sent as an empty parameter.
		if (s == null) {
			return "";
		}
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
