/*
 * Keeps a city list in the local "cities" table and looks up the current city number. The
 * deprecated methods fill that table from a city-list download when it is empty. They read it back
 * as CityListInfo objects, a raw cursor or a single id. initCityNum sends the position to a map
 * search service, stores the returned number in HttpConfig.cityNum and in preferences, and tells
 * every listener in the shared static set. setCity geocodes a city name on the thread pool to seed
 * the GPS location when none is known.
 */
package com.ralvitor.logic;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.Log;

import com.ralvitor.application.MyApplication;
import com.ralvitor.bpal.R;
import com.ralvitor.db.CommonDBAdapter;
import com.ralvitor.http.HttpConfig;
import com.ralvitor.http.HttpTaskFactory;
import com.ralvitor.http.IHttpCallback;
import com.ralvitor.http.IHttpTask;
import com.ralvitor.http.info.BaseListInfo;
import com.ralvitor.util.gps.GPSConstInfo;
import com.ralvitor.util.gps.MapLogic;
import com.ralvitor.util.threads.ThreadPool;
import com.mapabc.mapapi.GeoPoint;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * 城市信息 数据库 操作类
 * */
public class CityManager {
	/**
	 * 全国34个省市区
	 * */
	public final static String[] PROVINCE = new String[] { "北京", "上海", "天津",
			"重庆", "河北", "山西", "内蒙古", "辽宁", "吉林", "黑龙江", "江苏", "浙江", "安徽",
			"福建", "江西", "山东", "河南", "湖北", "湖南", "广东", "广西", "海南", "四川", "贵州",
			"云南", "西藏", "陕西", "甘肃", "青海", "宁夏", "新疆", "香港", "澳门", "台湾" };

	/**
	 * Rebuilds the table on each call and returns the one-character abbreviation for a name as
	 * written in PROVINCE, e.g. "广东" gives "粤"; any other string, such as "广东省", gives null.
	 */
	public static String getCityShortName(String province) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("北京", "京");
		map.put("天津", "津");
		map.put("上海", "沪");
		map.put("重庆", "渝");
		map.put("河北", "冀");
		map.put("河南", "豫");
		map.put("云南", "云");
		map.put("辽宁", "辽");
		map.put("黑龙江", "黑");
		map.put("湖南", "湘");
		map.put("安徽", "皖");
		map.put("山东", "鲁");
		map.put("新疆", "新");
		map.put("江苏", "苏");
		map.put("浙江", "浙");
		map.put("湖北", "鄂");
		map.put("广西", "桂");
		map.put("甘肃", "甘");
		map.put("山西", "晋");
		map.put("内蒙古", "蒙");
		map.put("陕西", "陕");
		map.put("吉林", "吉");
		map.put("福建", "闽");
		map.put("贵州", "贵");
		map.put("广东", "粤");
		map.put("青海", "青");
		map.put("江西", "赣");
		map.put("宁夏", "宁");
		map.put("西藏", "藏");
		map.put("四川", "川");
		map.put("海南", "琼");
		map.put("香港", "港");
		map.put("澳门", "澳");
		map.put("台湾", "台");

		return map.get(province);
	}

	/**
	 * Downloads only when the table has no rows; the download then replaces the rows and the list
	 * goes to the callback. If rows already exist, nothing is sent and the callback is never
	 * called.
	 */
	@Deprecated
	public static void initCities(
			final IDataCallback<BaseListInfo<CityListInfo>> callback) {
		Cursor cursor = getCityCursor();
		if (cursor.getCount() <= 0) {
			HttpTaskFactory httpFactory = HttpTaskFactory.getFactory();
			httpFactory.sendRequest(new IHttpCallback() {
				@SuppressWarnings("unchecked")
				@Override
				public void onGetData(Object[] params) {
					if (params == null || params.length != 1
							|| params[0] == null) {
						onError("获取城市列表失败!");
					} else {
						BaseListInfo<CityListInfo> cities = (BaseListInfo<CityListInfo>) params[0];
						saveToDB(cities.list);
						if (callback != null) {
							callback.onGetData(cities);
						}
					}
				}

				@Override
				public void onError(String err) {
					if (callback != null) {
						callback.onError(err);
					}
				}

			}, httpFactory.createTask(HttpTaskFactory.REQUEST_GET_CITY_LIST));
		}
		// Only the row count was needed, so the cursor closes at once rather than after the
		// response arrives.
		cursor.close();
	}

	/**
	 * An empty or unreadable table falls through to initCities, which answers through the same
	 * callback.
	 */
	@Deprecated
	public static void getCityListInfo(
			final IDataCallback<BaseListInfo<CityListInfo>> callback) {
		BaseListInfo<CityListInfo> info = getCityListFromDB();
		if (info == null || info.size() == 0) {
			initCities(callback);
		} else {
			// Unlike the download branch, callback is called without a null check here.
			callback.onGetData(info);
		}

	}

	/**
	 * The caller owns the returned cursor and must close it; the _id column is the one Android's
	 * CursorAdapter requires.
	 */
	@Deprecated
	public static Cursor getCityCursor() {
		CommonDBAdapter db = CommonDBAdapter
				.getInstance(MyApplication.appContext);
		db.open();
		Cursor cursor = db.query("cities",
				new String[] { "id",
						"name", "_id" }, null, null, null,
				null, "id asc");
		return cursor;
	}

	/**
	 * An empty table and a query error both give null; the finally block closes the cursor even on
	 * the early returns. Values are read by position, 0 for id and 1 for name.
	 */
	@Deprecated
	private static BaseListInfo<CityListInfo> getCityListFromDB() {
		Cursor cursor = null;
		try {
			CommonDBAdapter db = CommonDBAdapter
					.getInstance(MyApplication.appContext);
			db
					.open();
			cursor = db.query("cities", new String[] {
					"id", "name", }, null,
					null, null, null, "id asc");
			if (cursor == null || cursor.getCount() <= 0) {
				return null;
			} else {
				BaseListInfo<CityListInfo> list = new BaseListInfo<CityListInfo>();
				list.list = new ArrayList<CityListInfo>();
				while (cursor.moveToNext()) {
					CityListInfo info = new CityListInfo();
					info.id = cursor.getString(0);
					info.name = cursor.getString(1);
					list.list.add(info);

				}

				return list;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Every existing row is deleted before the new list is inserted, so the table holds a single
	 * download. Errors are printed, not reported to the caller.
	 */
	@Deprecated
	private static void saveToDB(
			List<CityListInfo> list) {
		CommonDBAdapter db = CommonDBAdapter
				.getInstance(MyApplication.appContext);
		try {
			db.open();
			db.delete("cities", null, null);
			ArrayList<ContentValues> cvs = new ArrayList<ContentValues>();
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				CityListInfo info = list.get(i);
				cv.put("id", info.id);
				cv.put("name", info.name);
				cvs.add(cv);
			}
			db.bulkInsert("cities", cvs);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private CityManager() {
	}

	public interface ICityNumListener {
		void onChange(String cityNum);
	}

	/**
	 * Process-wide listeners; as a set it keeps one entry per listener, and addCityNumListener
	 * refuses null.
	 */
	private static HashSet<ICityNumListener> calls = new HashSet<ICityNumListener>();

	public static void addCityNumListener(ICityNumListener call) {
		if (call != null) {
			calls.add(call);
		}
	}

	public static void removeCityNumListener(ICityNumListener call) {
		calls.remove(call);
	}

	/**
	 * Position of the last lookup that found a number; both start at 0 and change only on success,
	 * so a failed lookup is retried on the next call.
	 */
	private static double longitude;
	private static double latitude;

	public static void initCityNum(final double latitude, final double longitude,
			final SharedPreferences sp) {
		// Zero in either coordinate means no fix and does nothing. A position within 0.1 degrees
		// on both axes of the stored one is skipped: with 39.90 stored, 39.95 differs by 0.05 and
		// sends nothing, while 40.05 differs by 0.15 and sends a request.
		if (latitude == 0 || longitude == 0) {

		} else if (Math.max(Math.abs(CityManager.latitude - latitude), Math
				.abs(CityManager.longitude - longitude)) < 0.1) {

		} else {
			// Longitude goes in xs and latitude in ys; the XML is URL-encoded into spatialXml
			// beside the app's map key.
			String param = "<?xml version=\"1.0\" encoding=\"GB2312\"?>"
					+ "<spatial_request method=\"searchPoints\">" + "<xs>"
					+ longitude + "</xs>" + "<ys>" + latitude + "</ys>"
					+ "</spatial_request>";
			String url = "http://search1.mapabc.com/sisserver?config=SPAS&resType=xml&enc=UTF8&a_k="
					+ MyApplication.appContext.getString(R.string.map_key)
					+ "&spatialXml=" + URLEncoder.encode(param);
			HttpTaskFactory factory = HttpTaskFactory.getFactory();
			factory.sendRequest(new IHttpCallback() {

				@Override
				public void onGetData(Object[] params) {
					if (params == null || params[0] == null) {
						onError("no server or network");
						return;
					}
					byte[] bs = (byte[]) params[0];
					try {
						String body = new String(bs, "UTF8");
						if (body != null) {
							// The number is the text between <telnum> and </telnum>; start skips
							// past the opening tag. An empty value changes nothing.
							int start = body.indexOf("<telnum>");
							if (start != -1) {
								start += "<telnum>".length();
								int end = body.indexOf("</telnum>");
								String num = body.substring(start, end);
								if (!TextUtils.isEmpty(num)) {
									HttpConfig.cityNum = num;
									CityManager.latitude = latitude;
									CityManager.longitude = longitude;
									SharedPreferences.Editor editor = sp.edit();
									editor.putString("city", num);
									editor.commit();
									for (ICityNumListener c : calls) {
										c.onChange(num);
									}
								}

							}
						}
					} catch (Exception e) {

					}
				}

				@Override
				public void onError(String err) {
					Log.e("CityManager", "" + err);
				}
			}, url);
		}
	}

	/**
	 * Exact name match, lowest id first; an empty name, no match or a query error all return the
	 * empty string.
	 */
	@Deprecated
	public static String getCityIdByName(String name) {
		String result = "";
		if (TextUtils.isEmpty(name)) {

		} else {
			CommonDBAdapter db = CommonDBAdapter
					.getInstance(MyApplication.appContext);
			Cursor cursor = null;
			try {
				db.open();
				cursor = db.query("cities",
						new String[] { "id" },
						"name=?", new String[] { name },
						null, null, "id asc");
				if (cursor != null && cursor.moveToFirst()) {
					result = cursor.getString(0);
				}
			} catch (Exception ignore) {

			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return result;
	}

	/**
	 * Unlike initCities, the result is not written to the local table.
	 */
	public static void getCities(String pid,
			IDataCallback<BaseListInfo<CityListInfo>> callback) {
		IHttpTask task = HttpTaskFactory
				.getFactory().createTask(HttpTaskFactory.REQUEST_GET_CITY_LIST);

		task.setParams(pid);

		HttpTaskFactory.getFactory().sendRequest(
				new SingleTaskHttp(callback), task);
	}

	/**
	 * Geocoding runs on the thread pool, off the caller's thread. The location is set only while
	 * the stored latitude E6 is 0, so an existing fix is kept. E6 values are millionths of a
	 * degree, so 39904200 becomes 39.9042.
	 */
	public static void setCity(final String cityName) {
		Runnable r = new Runnable() {

			@Override
			public void run() {
				GeoPoint gp = MapLogic.getGeoPoint(cityName,
						MyApplication.appContext);
				if (GPSConstInfo.getLatitudeE6() == 0) {

					GPSConstInfo.setLoction(gp.getLatitudeE6() / (1E6), gp
							.getLongitudeE6()
							/ (1E6));
				}
			}
		};
		ThreadPool.getInstance().addTask(r);
	}
}
