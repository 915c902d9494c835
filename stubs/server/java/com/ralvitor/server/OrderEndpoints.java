package com.ralvitor.server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the backend's insurance orders: inquiries, the order list, accepting and cancelling
 * quotes, the declaration and the payment signature. Orders live in memory; data/orders.tsv seeds
 * them on top of data/order_template.json (the quote form, storeMap keys "1".."45").
 */
public class OrderEndpoints {
	public static class Order {
		public String no;
		public String uid;
		public String prodId = "1";
		public String status;
		public String createdAt;
		public String validTo = "";
		/** The quote form, keys "1".."45" (37, 39-42 are filled by the insurer). */
		public Map<String, String> form = new LinkedHashMap<String, String>();
	}

	private static final Pattern PAIR = Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|([^,}\\s]+))");

	/** Orders by number. */
	public final Map<String, Order> orders = new LinkedHashMap<String, Order>();
	/** The payment signing key, made at start. */
	public final KeyPair key;
	private final StubServer s;
	private int nextNo;

	OrderEndpoints(StubServer s) throws IOException {
		this.s = s;
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(1024);
			key = g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		Map<String, String> template = parse(Data.text("order_template.json"));
		for (String[] r : Data.rows("orders.tsv")) {
			Order o = new Order();
			o.no = r[0];
			o.uid = s.accounts.byName(r[1]).id;
			o.status = r[2];
			o.createdAt = r[3];
			o.validTo = r[4];
			o.form.putAll(template);
			for (int i = 5; i < r.length; i++) {
				int eq = r[i].indexOf('=');
				o.form.put(r[i].substring(0, eq), r[i].substring(eq + 1));
			}
			add(o);
		}
		s.on("inquery", call -> {
			Order o = new Order();
			o.uid = call.uidOrFail();
			o.form = parse(call.get("order_json"));
			if (o.form.isEmpty()) throw new Fail("订单信息不完整");
			// A new inquiry has no policy numbers and no premiums yet, also when it re-quotes an order.
			for (int k = 37; k <= 42; k++) o.form.remove(String.valueOf(k));
			String party = call.get("bp_party_id");
			if (s.basics.party(party) == null) throw new Fail("请选择保险公司");
			o.form.put("1", party);
			if (!empty(call.get("bp_insure_prod_id"))) o.prodId = call.get("bp_insure_prod_id");
			o.no = String.valueOf(nextNo);
			o.status = "0";
			o.createdAt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			add(o);
			return Xml.el("status", o.status) + Xml.el("bp_order_id", o.no);
		});
		s.on("my_orders", call -> {
			String uid = call.uidOrFail();
			String status = call.get("status");
			String prod = call.get("bp_insure_prod_id");
			List<Order> mine = new ArrayList<Order>();
			for (Order o : orders.values()) {
				if (o.uid.equals(uid) && (empty(status) || status.equals(o.status))
						&& (empty(prod) || prod.equals(o.prodId))) mine.add(o);
			}
			mine.sort((a, b) -> a.createdAt.equals(b.createdAt) ? Integer.parseInt(b.no) - Integer.parseInt(a.no)
					: b.createdAt.compareTo(a.createdAt));
			StringBuilder sb = new StringBuilder("<orders>");
			for (int i = call.start(); i < Math.min(mine.size(), call.start() + call.num()); i++) {
				Order o = mine.get(i);
				sb.append("<order>").append(Xml.el("order_no", o.no)).append(Xml.el("status", o.status))
						.append(Xml.el("created_at", o.createdAt)).append(Xml.el("premium", premium(o)))
						.append(Xml.el("fee_json", json(fees(o))))
						.append(Xml.el("valid_to", o.validTo)).append(Xml.el("info", info(o)))
						.append(Xml.el("city_2nd_name", s.basics.cityName(o.form.get("5"))))
						.append(Xml.el("order_json", json(o.form))).append("</order>");
			}
			return sb.append("</orders>").toString();
		});
		s.on("process_order", call -> {
			Order o = mine(call, call.get("id"));
			String op = call.get("op");
			if ("接受报价".equals(op) && "1".equals(o.status)) {
				o.status = "2";
			} else if ("取消订单".equals(op) && o.status.matches("[012]")) {
				o.status = "5";
			} else {
				throw new Fail("订单" + s.basics.statusName(o.status) + "，不能" + op);
			}
			return Xml.el("id", o.no) + Xml.el("status", o.status);
		});
		s.on("agreement", call -> {
			Order o = mine(call, call.get("id"));
			String html;
			try {
				html = Data.text("agreement.html");
			} catch (IOException e) {
				throw new Fail("声明暂不可用");
			}
			html = html.replace("{order_no}", o.no).replace("{insurer}", s.basics.party(o.form.get("1")))
					.replace("{insured}", o.form.getOrDefault("26", "")).replace("{plate}", o.form.getOrDefault("6", ""));
			return Xml.el("agreement", html);
		});
		s.on("union_rsa_sign", call -> {
			Matcher m = Pattern.compile("\"tab_id\"\\s*:\\s*\"?(\\d+)").matcher(call.body);
			Order o = mine(call, m.find() ? m.group(1) : null);
			if (!"2".equals(o.status)) throw new Fail("订单" + s.basics.statusName(o.status) + "，不能支付");
			String data = "orderNo=" + o.no + "&amount=" + premium(o) + "&desc=" + info(o) + "&time="
					+ new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
			try {
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initSign(key.getPrivate());
				sig.update(data.getBytes(StandardCharsets.UTF_8));
				return Xml.el("digest", data + "&sign=" + Base64.getEncoder().encodeToString(sig.sign()));
			} catch (GeneralSecurityException e) {
				throw new Fail("签名失败");
			}
		});
	}

	private void add(Order o) {
		orders.put(o.no, o);
		nextNo = Math.max(nextNo, Integer.parseInt(o.no) + 1);
	}

	/** The caller's order with that number. */
	private Order mine(Call call, String no) throws Fail {
		Order o = no == null ? null : orders.get(no.trim());
		if (o == null || !o.uid.equals(call.uidOrFail())) throw new Fail("订单不存在");
		return o;
	}

	/** Commercial + compulsory premium + vehicle tax; "" before a quote. */
	static String premium(Order o) {
		int sum = 0;
		boolean quoted = false;
		for (String k : new String[] { "40", "41", "42" }) {
			String v = o.form.get(k);
			if (!empty(v)) {
				sum += Integer.parseInt(v.trim());
				quoted = true;
			}
		}
		return quoted ? String.valueOf(sum) : "";
	}

	/** The quote's parts: commercial (42), compulsory (40) and vehicle tax (41). */
	static Map<String, String> fees(Order o) {
		Map<String, String> fees = new LinkedHashMap<String, String>();
		for (String k : new String[] { "42", "40", "41" }) fees.put(k, o.form.getOrDefault(k, ""));
		return fees;
	}

	private String info(Order o) {
		return s.basics.party(o.form.get("1")) + "车险 " + o.form.getOrDefault("6", "");
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A flat JSON object's members (strings or bare values) in order. */
	static Map<String, String> parse(String json) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		if (json == null) return map;
		Matcher m = PAIR.matcher(json);
		while (m.find()) {
			String v = m.group(2) != null ? m.group(2) : m.group(3);
			Matcher e = Pattern.compile("\\\\(u[0-9a-fA-F]{4}|.)").matcher(v);
			StringBuilder sb = new StringBuilder();
			while (e.find()) {
				String c = e.group(1);
				e.appendReplacement(sb, Matcher.quoteReplacement(c.length() == 5 ? String.valueOf((char) Integer.parseInt(c.substring(1), 16))
						: "n".equals(c) ? "\n" : "t".equals(c) ? "\t" : c));
			}
			e.appendTail(sb);
			map.put(m.group(1), sb.toString());
		}
		return map;
	}

	static String json(Map<String, String> map) {
		StringBuilder sb = new StringBuilder("{");
		for (Map.Entry<String, String> e : map.entrySet()) {
			if (sb.length() > 1) sb.append(',');
			sb.append(quote(e.getKey())).append(':').append(quote(e.getValue()));
		}
		return sb.append('}').toString();
	}

	static String quote(String s) {
		return "\"" + (s == null ? "" : s.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n")) + "\"";
	}
}
