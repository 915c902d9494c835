package com.ralvitor.server;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's basic services: master data, cities per province, 3-day weather,
 * places nearby, and (as the outside host search1.mapabc.com) the area code of a coordinate.
 * Content comes from data/master_data.tsv, cities.tsv, weather.tsv and pois.tsv.
 */
public class BasicEndpoints {
	private static final String DEFAULT_TELNUM = "021";
	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/** kind (poi, party, cate, status), id, name. */
	private final List<String[]> master = Data.rows("master_data.tsv");
	/** province id, city id, name, telnum, south, west, north, east. */
	private final List<String[]> cities = Data.rows("cities.tsv");
	/** telnum, day (0-2), tq, img_id, wd, w_d, w_p, wai, waid. */
	private final List<String[]> weather = Data.rows("weather.tsv");
	/** 1st category, 2nd category, name, address, lat, lng. */
	private final List<String[]> pois = Data.rows("pois.tsv");

	BasicEndpoints(StubServer s) {
		s.on("bpal_master_data", call -> {
			StringBuilder json = new StringBuilder("{\"master_data\":{\"poi_id\":").append(OrderEndpoints.quote(first("poi")));
			for (String[] kind : new String[][] { { "party", "bp_parties" }, { "cate", "bp_insure_cates" }, { "status", "order_status" } }) {
				json.append(",\"").append(kind[1]).append("\":[");
				String sep = "";
				for (String[] r : master) {
					if (!r[0].equals(kind[0])) continue;
					json.append(sep).append('{').append(OrderEndpoints.quote(r[1])).append(':').append(OrderEndpoints.quote(r[2])).append('}');
					sep = ",";
				}
				json.append(']');
			}
			json.append("},\"url\":").append(OrderEndpoints.quote(s.base() + "/home.html")).append('}');
			return Xml.el("data_json", json);
		});
		s.on("city_list", call -> {
			String pid = call.get("province_id");
			StringBuilder sb = new StringBuilder("<cities>");
			int n = 0;
			for (String[] c : cities) {
				if (pid != null && !c[0].equals(pid.trim())) continue;
				sb.append("<city>").append(Xml.el("id", c[1])).append(Xml.el("name", c[2])).append("</city>");
				n++;
			}
			if (n == 0) throw new Fail("没有该省份的城市");
			return sb.append("</cities>").toString();
		});
		s.on("get_3days_weather_report", call -> {
			// The city the request names (the app's <city_num>), else the default city.
			String tel = call.get("city_num");
			if (empty(tel)) tel = DEFAULT_TELNUM;
			String[] city = null;
			for (String[] c : cities) {
				if (c[3].equals(tel.trim())) {
					city = c;
					break;
				}
			}
			StringBuilder sb = new StringBuilder();
			for (String[] w : weather) {
				if (city == null || !w[0].equals(city[3])) continue;
				Calendar day = Calendar.getInstance();
				day.add(Calendar.DAY_OF_MONTH, Integer.parseInt(w[1]));
				sb.append("<weather>").append(Xml.el("date", String.format(Locale.ROOT, "%tF", day)))
						.append(Xml.el("xq", WEEK[day.get(Calendar.DAY_OF_WEEK) - 1])).append(Xml.el("ct", city[2]))
						.append(Xml.el("wd", w[4])).append(Xml.el("tq", w[2])).append(Xml.el("w_d", w[5]))
						.append(Xml.el("w_p", w[6])).append(Xml.el("img_id", w[3])).append(Xml.el("wai", w[7]))
						.append(Xml.el("waid", w[8])).append("</weather>");
			}
			if (sb.length() == 0) throw new Fail("暂无该城市的天气预报");
			return sb.toString();
		});
		s.on("search_pois", call -> {
			double lat = call.lat(), lng = call.lng();
			if (lat == 0 && lng == 0) throw new Fail("经纬度不合法，请到地图中设置您的位置！");
			String cate1 = value(call.get("my_poi_1st_cate_id")), cate2 = value(call.get("my_poi_2nd_cate_id"));
			String words = value(call.get("key_words"));
			String maxText = value(call.get("distance"));
			double max = maxText.isEmpty() ? 0 : Double.parseDouble(maxText);
			List<Object[]> found = new ArrayList<Object[]>();
			for (String[] p : pois) {
				if (!cate1.isEmpty() && !p[0].equals(cate1)) continue;
				if (!cate2.isEmpty() && !"0".equals(cate2) && !p[1].equals(cate2)) continue;
				boolean all = true;
				for (String w : words.split("\\s+")) {
					all &= p[2].contains(w) || p[3].contains(w);
				}
				if (!all) continue;
				long d = Math.round(distance(lat, lng, Double.parseDouble(p[4]), Double.parseDouble(p[5])));
				if (max > 0 && d > max) continue;
				found.add(new Object[] { p, d });
			}
			if ("distance".equals(value(call.get("sort_by")))) found.sort((a, b) -> Long.compare((Long) a[1], (Long) b[1]));
			int start = call.start(), num = call.num();
			StringBuilder sb = new StringBuilder(Xml.el("provider_page", start / num + 1)).append("<pois>");
			for (int i = start; i < Math.min(found.size(), start + num); i++) {
				String[] p = (String[]) found.get(i)[0];
				sb.append("<poi>").append(Xml.el("name", p[2])).append(Xml.el("addr", p[3])).append(Xml.el("distance", found.get(i)[1]))
						.append(Xml.el("poi_lat", p[4])).append(Xml.el("poi_lon", p[5])).append("</poi>");
			}
			return sb.append("</pois>").toString();
		});
		s.host("search1.mapabc.com", this::areaCode);
	}

	/** The reverse lookup CityManager.initCityNum asks for: the area code of the city holding xs/ys. */
	private byte[] areaCode(URI uri) {
		String xml = StubServer.query(uri.getRawQuery()).getOrDefault("spatialXml", "");
		Matcher x = Pattern.compile("<xs>([^<]*)</xs>").matcher(xml), y = Pattern.compile("<ys>([^<]*)</ys>").matcher(xml);
		String[] c = null;
		if (x.find() && y.find()) {
			try {
				c = cityAt(Double.parseDouble(y.group(1).trim()), Double.parseDouble(x.group(1).trim()));
			} catch (NumberFormatException e) {
			}
		}
		String body = c == null ? "<count>0</count>"
				: "<count>1</count><list><poi><name>" + Xml.esc(c[2]) + "</name><citycode>" + c[1] + "</citycode><telnum>" + c[3] + "</telnum></poi></list>";
		return ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><spatialbean>" + body + "</spatialbean>").getBytes(StandardCharsets.UTF_8);
	}

	/** The city whose box holds the point, or null. */
	private String[] cityAt(double lat, double lng) {
		for (String[] c : cities) {
			if (c.length > 7 && lat >= Double.parseDouble(c[4]) && lng >= Double.parseDouble(c[5]) && lat <= Double.parseDouble(c[6])
					&& lng <= Double.parseDouble(c[7])) return c;
		}
		return null;
	}

	/** Haversine distance in metres. */
	private static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	/** Name of the insurer with that id, or null. */
	public String party(String id) {
		return find("party", id);
	}

	public String statusName(String id) {
		return find("status", id);
	}

	/** Name of the city with that id, or "". */
	public String cityName(String id) {
		for (String[] c : cities) {
			if (c[1].equals(id)) return c[2];
		}
		return "";
	}

	private String first(String kind) {
		for (String[] r : master) {
			if (r[0].equals(kind)) return r[1];
		}
		return "";
	}

	private String find(String kind, String id) {
		for (String[] r : master) {
			if (r[0].equals(kind) && r[1].equals(id)) return r[2];
		}
		return null;
	}

	/** A request value, "" for none (the app sends unset values as "null"). */
	private static String value(String s) {
		return s == null || "null".equals(s.trim()) ? "" : s.trim();
	}

	private static boolean empty(String s) {
		return value(s).isEmpty();
	}
}
