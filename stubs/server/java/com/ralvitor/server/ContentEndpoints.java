package com.ralvitor.server;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for the backend's content services: news channels and their items (RSS feeds served
 * from data/www/rss), expert questions, driving-school articles, and 3·15 complaints with their
 * remarks and weekly ranking. Reads its content from data/*.tsv; new questions, complaints and
 * remarks are kept in memory.
 */
public class ContentEndpoints {
	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

	public static class Question {
		public String id, group, userName, title, tags, createdAt, info, answerAt, answer;
	}

	static class Complaint {
		String id, company, userName, title, info, imageUrl, replyAt, reply;
		LocalDateTime created;
		final List<Remark> remarks = new ArrayList<Remark>();
	}

	static class Remark {
		String id, userName, info;
		LocalDateTime created;
	}

	private final StubServer s;
	private final List<String[]> channels = Data.rows("news_channels.tsv");
	private final List<String[]> items = Data.rows("news_items.tsv");
	private final List<String[]> expertGroups = Data.rows("expert_groups.tsv");
	/** Newest first. */
	public final List<Question> questions = new ArrayList<Question>();
	private final List<String[]> schoolGroups = Data.rows("school_groups.tsv");
	private final List<String[]> knows = Data.rows("school_knows.tsv");
	/** Newest first. */
	private final List<Complaint> complaints = new ArrayList<Complaint>();
	private int seq = 1000;

	public ContentEndpoints(StubServer s) {
		this.s = s;
		load();
		s.on("channels", this::channels);
		s.on("channel_infos", this::channelInfos);
		s.on("bp_questions", this::questions);
		s.on("bp_question_detail", this::questionDetail);
		s.on("make_bp_question", this::makeQuestion);
		s.on("bp_knows", this::knows);
		s.on("bp_know_detail", this::knowDetail);
		s.on("bp315s", this::complaints);
		s.on("rank315", this::rank);
		s.on("bp315_detail", this::complaintDetail);
		s.on("bp315_remarks", this::remarks);
		s.on("make_bp315_remark", this::makeRemark);
		s.on("make_bp315", this::makeComplaint);
	}

	private void load() {
		for (String[] r : Data.rows("expert_questions.tsv")) {
			Question q = new Question();
			q.id = r[0];
			q.group = r[1];
			q.userName = r[2];
			q.title = r[3];
			q.tags = r[4];
			q.createdAt = r[5];
			q.info = r[6];
			q.answerAt = r[7];
			q.answer = r[8];
			questions.add(0, q);
		}
		LocalDateTime now = LocalDateTime.now();
		for (String[] r : Data.rows("bp315s.tsv")) {
			Complaint p = new Complaint();
			p.id = r[0];
			p.company = r[1];
			p.userName = r[2];
			p.created = now.minusHours(Long.parseLong(r[3]));
			p.title = r[4];
			p.info = r[5];
			p.imageUrl = r[6];
			p.replyAt = r[7].isEmpty() ? "" : now.minusHours(Long.parseLong(r[7])).format(TIME);
			p.reply = r[8];
			complaints.add(p);
		}
		complaints.sort(Comparator.comparing((Complaint p) -> p.created).reversed());
		for (String[] r : Data.rows("bp315_remarks.tsv")) {
			Remark m = new Remark();
			m.id = String.valueOf(seq++);
			m.userName = r[1];
			m.created = now.minusHours(Long.parseLong(r[2]));
			m.info = r[3];
			complaint(r[0]).remarks.add(m);
		}
		for (Complaint p : complaints) p.remarks.sort(Comparator.comparing((Remark m) -> m.created).reversed());
	}

	// ---- news

	private String channels(Call c) {
		StringBuilder b = new StringBuilder("<channels>");
		for (String[] r : channels) {
			if (r[1].equals(c.get("poi_id"))) {
				b.append("<channel>").append(Xml.el("id", r[0])).append(Xml.el("name", r[2]))
						.append(Xml.el("channel_type", r[3])).append("</channel>");
			}
		}
		return b.append("</channels>").toString();
	}

	private String channelInfos(Call c) throws Fail {
		String id = c.get("channel_id");
		boolean rss = false;
		for (String[] r : channels) rss |= r[0].equals(id) && "RSS".equals(r[3]);
		List<String[]> found = new ArrayList<String[]>();
		for (String[] r : items) if (r[1].equals(id)) found.add(r);
		found = page(found, c);
		// The app reads item 0 of an RSS channel unchecked.
		if (rss && found.isEmpty()) throw new Fail("该频道暂无内容");
		StringBuilder b = new StringBuilder("<infos>");
		for (String[] r : found) {
			b.append("<info>").append(Xml.el("id", r[0])).append(Xml.el("name", r[2]))
					.append(Xml.el("desc", rss ? s.base() + r[3] : r[3].replace("\\n", "\n"))).append("</info>");
		}
		return b.append("</infos>").toString();
	}

	// ---- expert questions

	private String questions(Call c) {
		boolean search = "1".equals(c.get("search_flg"));
		String group = text(c, "group_id");
		if (group.isEmpty()) group = expertGroups.get(0)[0];
		List<Question> found = new ArrayList<Question>();
		for (Question q : questions) {
			// A question is listed once it has been answered.
			if (q.answer.isEmpty()) continue;
			if (search ? matches(text(c, "key_words"), q.title, q.info, q.tags) : q.group.equals(group)) found.add(q);
		}
		StringBuilder b = new StringBuilder("<groups>");
		for (String[] g : expertGroups) {
			b.append("<group>").append(Xml.el("id", g[0])).append(Xml.el("name", g[1])).append(Xml.el("tags", g[2]))
					.append("</group>");
		}
		b.append("</groups><questions>");
		for (Question q : page(found, c)) {
			b.append("<question>").append(Xml.el("id", q.id)).append(Xml.el("title", q.title)).append("</question>");
		}
		return b.append("</questions>").toString();
	}

	private String questionDetail(Call c) throws Fail {
		for (Question q : questions) {
			if (q.id.equals(c.get("id"))) {
				return "<question>" + Xml.el("id", q.id) + Xml.el("user_name", q.userName) + Xml.el("title", q.title)
						+ Xml.el("tags", q.tags) + Xml.el("info", q.info) + Xml.el("created_at", q.createdAt)
						+ "</question><answer>" + Xml.el("info", q.answer) + Xml.el("created_at", q.answerAt) + "</answer>";
			}
		}
		throw new Fail("该问题不存在");
	}

	/** ExpertAskAct checks that every field is filled. */
	private String makeQuestion(Call c) {
		Question q = new Question();
		q.id = String.valueOf(seq++);
		q.userName = nameOr(c, text(c, "user_name"));
		q.title = text(c, "title");
		q.info = text(c, "info");
		q.createdAt = LocalDateTime.now().format(TIME);
		q.answerAt = "";
		q.answer = "";
		// Filed under the first group one of whose tags the question names; the tags it names.
		q.group = "";
		q.tags = "";
		for (String[] g : expertGroups) {
			for (String t : g[2].split(",")) {
				if ((q.title + q.info).contains(t) && (q.group.isEmpty() || q.group.equals(g[0]))) {
					q.group = g[0];
					q.tags += (q.tags.isEmpty() ? "" : ",") + t;
				}
			}
		}
		questions.add(0, q);
		return Xml.el("desc", "提问成功，请等待专家解答");
	}

	// ---- driving-school articles

	private String knows(Call c) {
		String group = text(c, "group_id");
		if (group.isEmpty()) group = schoolGroups.get(0)[0];
		StringBuilder b = new StringBuilder("<groups>");
		for (String[] g : schoolGroups) {
			b.append("<group>").append(Xml.el("id", g[0])).append(Xml.el("name", g[1])).append("</group>");
		}
		b.append("</groups><knows>");
		for (String[] k : page(knowsOf(group), c)) {
			b.append("<know>").append(Xml.el("id", k[0])).append(Xml.el("title", k[2])).append("</know>");
		}
		return b.append("</knows>").toString();
	}

	private String knowDetail(Call c) throws Fail {
		for (String[] k : knows) {
			if (k[0].equals(c.get("id"))) {
				List<String[]> group = knowsOf(k[1]);
				int i = group.indexOf(k);
				String[] prev = i > 0 ? group.get(i - 1) : null;
				String[] next = i + 1 < group.size() ? group.get(i + 1) : null;
				return "<know>" + Xml.el("id", k[0]) + Xml.el("title", k[2]) + Xml.el("info", k[4])
						+ Xml.el("created_at", k[3]) + "</know><prev>" + Xml.el("id", prev == null ? "" : prev[0])
						+ Xml.el("title", prev == null ? "" : prev[2]) + "</prev><next>"
						+ Xml.el("id", next == null ? "" : next[0]) + Xml.el("title", next == null ? "" : next[2]) + "</next>";
			}
		}
		throw new Fail("该文章不存在");
	}

	private List<String[]> knowsOf(String group) {
		List<String[]> found = new ArrayList<String[]>();
		for (String[] k : knows) if (k[1].equals(group)) found.add(k);
		return found;
	}

	// ---- 3·15 complaints

	private String complaints(Call c) {
		boolean search = "1".equals(c.get("search_flg"));
		StringBuilder b = new StringBuilder("<tops>");
		List<Complaint> found = new ArrayList<Complaint>();
		for (Complaint p : complaints) {
			if (!p.imageUrl.isEmpty()) {
				b.append("<top>").append(Xml.el("id", p.id)).append(Xml.el("title", p.title))
						.append(Xml.el("bp_party_name", p.company)).append(Xml.el("image_url", p.imageUrl)).append("</top>");
			}
			if (!search || matches(text(c, "key_words"), p.title, p.company, p.info)) found.add(p);
		}
		b.append("</tops><bp315s>");
		for (Complaint p : page(found, c)) {
			b.append("<bp315>").append(Xml.el("id", p.id)).append(Xml.el("title", p.title))
					.append(Xml.el("bp_party_name", p.company)).append("</bp315>");
		}
		return b.append("</bp315s>").toString();
	}

	/** Companies by the number of complaints filed in the last 7 days, at most 10 (the app has 10 badges). */
	private String rank(Call c) {
		LocalDateTime weekAgo = LocalDateTime.now().minusDays(7);
		Map<String, Integer> counts = new TreeMap<String, Integer>();
		for (Complaint p : complaints) if (p.created.isAfter(weekAgo)) counts.merge(p.company, 1, Integer::sum);
		List<Map.Entry<String, Integer>> rank = new ArrayList<Map.Entry<String, Integer>>(counts.entrySet());
		rank.sort((a, b) -> b.getValue() - a.getValue());
		StringBuilder b = new StringBuilder("<remarks>");
		for (int i = c.start(); i < Math.min(Math.min(rank.size(), 10), c.start() + c.num()); i++) {
			b.append("<remark>").append(Xml.el("pos", i + 1)).append(Xml.el("image_url", "/images/rank" + (i + 1) + ".png"))
					.append(Xml.el("bp_party_name", rank.get(i).getKey()))
					.append(Xml.el("last_week_counts", rank.get(i).getValue())).append("</remark>");
		}
		return b.append("</remarks>").toString();
	}

	/** prev is the newer neighbour in the list, next the older one; "" at the ends. */
	private String complaintDetail(Call c) throws Fail {
		Complaint p = complaintOrFail(c.get("id"));
		int i = complaints.indexOf(p);
		Complaint prev = i > 0 ? complaints.get(i - 1) : null;
		Complaint next = i + 1 < complaints.size() ? complaints.get(i + 1) : null;
		return "<bp315>" + Xml.el("id", p.id) + Xml.el("title", p.title) + Xml.el("bp_party_name", p.company)
				+ Xml.el("user_name", p.userName) + Xml.el("info", p.info) + Xml.el("created_at", p.created.format(TIME))
				+ Xml.el("valid_remark_counts", p.remarks.size()) + "<reply>" + Xml.el("info", p.reply)
				+ Xml.el("updated_at", p.replyAt) + "</reply><prev>" + Xml.el("id", prev == null ? "" : prev.id)
				+ Xml.el("title", prev == null ? "" : prev.title) + "</prev><next>" + Xml.el("id", next == null ? "" : next.id)
				+ Xml.el("title", next == null ? "" : next.title) + "</next></bp315>";
	}

	private String remarks(Call c) throws Fail {
		StringBuilder b = new StringBuilder("<remarks>");
		for (Remark m : page(complaintOrFail(c.get("bp315_id")).remarks, c)) {
			b.append("<remark>").append(Xml.el("id", m.id)).append(Xml.el("user_name", m.userName))
					.append(Xml.el("info", m.info)).append(Xml.el("created_at", m.created.format(TIME))).append("</remark>");
		}
		return b.append("</remarks>").toString();
	}

	private String makeRemark(Call c) throws Fail {
		Complaint p = complaintOrFail(c.get("bp315_id"));
		Remark m = new Remark();
		m.info = text(c, "info");
		if (m.info.isEmpty()) throw new Fail("评论内容不能为空");
		m.id = String.valueOf(seq++);
		m.userName = nameOr(c, "游客");
		m.created = LocalDateTime.now();
		p.remarks.add(0, m);
		return Xml.el("desc", "评论成功");
	}

	/** Bp315MakeAct sends its fields unchecked. */
	private String makeComplaint(Call c) throws Fail {
		Complaint p = new Complaint();
		p.company = text(c, "bp_party_name");
		p.title = text(c, "title");
		p.info = text(c, "info");
		if (p.company.isEmpty() || p.title.isEmpty() || p.info.isEmpty()) throw new Fail("请填写被投诉企业、标题和投诉内容");
		p.id = String.valueOf(seq++);
		p.userName = nameOr(c, text(c, "user_name").isEmpty() ? "匿名" : text(c, "user_name"));
		p.created = LocalDateTime.now();
		p.imageUrl = "";
		p.replyAt = "";
		p.reply = "";
		complaints.add(0, p);
		return Xml.el("desc", "投诉已提交");
	}

	private Complaint complaint(String id) {
		for (Complaint p : complaints) if (p.id.equals(id)) return p;
		return null;
	}

	private Complaint complaintOrFail(String id) throws Fail {
		Complaint p = complaint(id);
		if (p == null) throw new Fail("该投诉不存在");
		return p;
	}

	// ---- helpers

	/** The logged-in user's name, else the given one. */
	private String nameOr(Call c, String name) {
		String n = c.uid() == null ? null : s.accounts.nameOf(c.uid());
		return n != null ? n : name;
	}

	/** Every word of the key words occurs in one of the texts (ignoring case). */
	private static boolean matches(String words, String... texts) {
		String all = String.join("\n", texts).toLowerCase();
		for (String w : words.toLowerCase().split("\\s+")) if (!all.contains(w)) return false;
		return true;
	}

	/** A request value, trimmed; "" when absent or sent as the text "null". */
	static String text(Call c, String tag) {
		String v = c.get(tag);
		return v == null || "null".equals(v) ? "" : v.trim();
	}

	/** The page the request's start and num attributes ask for. */
	static <T> List<T> page(List<T> all, Call c) {
		int from = Math.min(c.start(), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + c.num())));
	}
}
