package com.ralvitor.server;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's fuel records: each logged-in user's refuelling records kept in
 * memory, and the fuel consumption computed from them by the full-tank method.
 */
public class OilEndpoints {
	private static final Pattern DATE = Pattern.compile("(\\d{4})\\D(\\d{1,2})\\D(\\d{1,2})");

	public static class Oil {
		public int id;
		public String liters, price, amount, mileage, isFull, addedAt;
		double l, km;
		boolean full;
		LocalDate date;
		/** l/100 km since the previous full tank; "" when unknown. */
		String average = "";
	}

	/** One stretch between two full tanks. */
	static class Stretch {
		double liters, km;
		LocalDate date;
	}

	/** Records by user id. */
	public final Map<String, List<Oil>> byUser = new HashMap<String, List<Oil>>();
	private int seq = 1;

	public OilEndpoints(StubServer s) {
		s.on("add_oil", this::add);
		s.on("del_oil", this::delete);
		s.on("clear_oils", c -> {
			oils(c).clear();
			return Xml.el("desc", "加油记录已清空");
		});
		s.on("oils", this::list);
		s.on("last_mileage", c -> {
			double max = 0;
			for (Oil o : oils(c)) max = Math.max(max, o.km);
			return Xml.el("mileage", num(max));
		});
		s.on("oil_hist_average", this::averages);
	}

	private List<Oil> oils(Call c) throws Fail {
		return byUser.computeIfAbsent(c.uidOrFail(), k -> new ArrayList<Oil>());
	}

	/** The app's values: liters, price, amount, mileage, is_full ("1"/"true" = full tank), added_at (a date, y-m-d first). */
	private String add(Call c) throws Fail {
		List<Oil> oils = oils(c);
		Oil o = new Oil();
		o.liters = ContentEndpoints.text(c, "liters");
		o.price = ContentEndpoints.text(c, "price");
		o.amount = ContentEndpoints.text(c, "amount");
		o.mileage = ContentEndpoints.text(c, "mileage");
		o.isFull = ContentEndpoints.text(c, "is_full");
		o.addedAt = ContentEndpoints.text(c, "added_at");
		try {
			o.l = Double.parseDouble(o.liters);
		} catch (NumberFormatException e) {
			throw new Fail("请填写正确的加油量");
		}
		try {
			o.km = Double.parseDouble(o.mileage);
		} catch (NumberFormatException e) {
			throw new Fail("请填写正确的里程");
		}
		if (o.l <= 0 || o.km < 0) throw new Fail("加油量和里程须为正数");
		o.full = "1".equals(o.isFull) || "true".equalsIgnoreCase(o.isFull);
		if (o.addedAt.isEmpty()) o.addedAt = LocalDate.now().toString();
		o.date = date(o.addedAt);
		o.id = seq++;
		oils.add(o);
		return Xml.el("id", o.id);
	}

	private String delete(Call c) throws Fail {
		for (Oil o : oils(c)) {
			if (String.valueOf(o.id).equals(ContentEndpoints.text(c, "id"))) {
				oils(c).remove(o);
				return Xml.el("desc", "删除成功");
			}
		}
		throw new Fail("该记录不存在");
	}

	/** Newest first, from_date..thru_date (either may be empty). */
	private String list(Call c) throws Fail {
		String from = ContentEndpoints.text(c, "from_date"), thru = ContentEndpoints.text(c, "thru_date");
		LocalDate a = from.isEmpty() ? LocalDate.MIN : date(from), b = thru.isEmpty() ? LocalDate.MAX : date(thru);
		stretches(oils(c));
		List<Oil> found = new ArrayList<Oil>();
		for (Oil o : oils(c)) if (!o.date.isBefore(a) && !o.date.isAfter(b)) found.add(o);
		found.sort(Comparator.comparing((Oil o) -> o.date).thenComparingDouble(o -> o.km).thenComparingInt(o -> o.id).reversed());
		StringBuilder sb = new StringBuilder();
		for (Oil o : ContentEndpoints.page(found, c)) {
			sb.append("<oil>").append(Xml.el("id", o.id)).append(Xml.el("liters", o.liters)).append(Xml.el("price", o.price))
					.append(Xml.el("amount", o.amount)).append(Xml.el("mileage", o.mileage)).append(Xml.el("is_full", o.isFull))
					.append(Xml.el("added_at", o.addedAt)).append(Xml.el("average", o.average)).append("</oil>");
		}
		return sb.toString();
	}

	/** All history and the last 3, 6 and 12 months (by the date of the full tank that ends a stretch). */
	private String averages(Call c) throws Fail {
		List<Stretch> all = stretches(oils(c));
		return "<hist>" + sum(all, null) + "</hist><last_3>" + sum(all, LocalDate.now().minusMonths(3)) + "</last_3><last_6>"
				+ sum(all, LocalDate.now().minusMonths(6)) + "</last_6><last_12>" + sum(all, LocalDate.now().minusMonths(12))
				+ "</last_12>";
	}

	private static String sum(List<Stretch> all, LocalDate since) {
		double liters = 0, km = 0;
		for (Stretch t : all) {
			if (since == null || !t.date.isBefore(since)) {
				liters += t.liters;
				km += t.km;
			}
		}
		return Xml.el("average", km > 0 ? String.format("%.2f", liters * 100 / km) : "0.00") + Xml.el("liters", num(liters))
				+ Xml.el("mileage", num(km));
	}

	/**
	 * Full-tank method: by mileage, the fuel added after one full tank up to and including the next
	 * full tank was burnt over the distance between the two. Records before the first full tank
	 * don't count. Also sets each closing record's average.
	 */
	private static List<Stretch> stretches(List<Oil> oils) {
		List<Oil> sorted = new ArrayList<Oil>(oils);
		sorted.sort(Comparator.comparingDouble((Oil o) -> o.km).thenComparing(o -> o.date).thenComparingInt(o -> o.id));
		List<Stretch> all = new ArrayList<Stretch>();
		Oil lastFull = null;
		double liters = 0;
		for (Oil o : sorted) {
			o.average = "";
			if (lastFull != null) liters += o.l;
			if (!o.full) continue;
			if (lastFull != null && o.km > lastFull.km) {
				Stretch t = new Stretch();
				t.liters = liters;
				t.km = o.km - lastFull.km;
				t.date = o.date;
				all.add(t);
				o.average = String.format("%.2f", liters * 100 / t.km);
			}
			lastFull = o;
			liters = 0;
		}
		return all;
	}

	private static LocalDate date(String s) throws Fail {
		Matcher m = DATE.matcher(s);
		try {
			if (m.find()) return LocalDate.of(Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)));
		} catch (RuntimeException e) {
		}
		throw new Fail("日期格式不对");
	}

	/** 2 decimals at most, no trailing zeros. */
	private static String num(double d) {
		return BigDecimal.valueOf(d).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
