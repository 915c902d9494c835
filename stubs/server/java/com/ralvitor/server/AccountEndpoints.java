package com.ralvitor.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the backend's user accounts: register, login, forgotten password, e-mail and
 * password changes. Users live in memory; data/users.tsv seeds them (id, name, password, e-mail).
 */
public class AccountEndpoints {
	public static class User {
		public String id;
		public String name;
		public String password;
		public String email;
	}

	/** Users by id. */
	public final Map<String, User> users = new LinkedHashMap<String, User>();
	/** Mails sent for forgotten passwords: {to, text}. */
	public final List<String[]> mails = new ArrayList<String[]>();
	private int nextId;

	AccountEndpoints(StubServer s) {
		for (String[] r : Data.rows("users.tsv")) {
			add(r[0], r[1], r[2], r[3]);
		}
		s.on("bpal_register", call -> {
			String name = trim(call.get("user_name"));
			String password = trim(call.get("password"));
			String mail = trim(call.get("mail_addr"));
			if (name.isEmpty() || password.isEmpty()) throw new Fail("用户名和密码不能为空");
			if (!mail.contains("@")) throw new Fail("邮箱格式不对");
			if (byName(name) != null) throw new Fail("用户名已存在");
			User u = add(String.valueOf(nextId), name, password, mail);
			return Xml.el("user_id", u.id) + Xml.el("user_name", u.name) + Xml.el("email", u.email)
					+ Xml.el("desc", "注册成功");
		});
		s.on("bpal_login", call -> {
			User u = byName(trim(call.get("user_name")));
			if (u == null || !u.password.equals(trim(call.get("password")))) throw new Fail("用户名或密码错误");
			return Xml.el("status", "1") + Xml.el("desc", "登录成功") + Xml.el("user_id", u.id)
					+ Xml.el("user_name", u.name) + Xml.el("email", u.email);
		});
		s.on("forget_password", call -> {
			String mail = trim(call.get("email"));
			for (User u : users.values()) {
				if (u.email.equalsIgnoreCase(mail)) {
					mails.add(new String[] { u.email, "您好 " + u.name + "，请按此邮件的说明重设密码。" });
					return Xml.el("desc", "重设密码的邮件已发送到 " + u.email);
				}
			}
			throw new Fail("该邮箱未注册");
		});
		s.on("change_email", call -> {
			User u = user(call);
			String mail = trim(call.get("email"));
			if (!mail.contains("@")) throw new Fail("邮箱格式不对");
			u.email = mail;
			return Xml.el("status", "1") + Xml.el("desc", "邮箱修改成功");
		});
		s.on("change_password", call -> {
			User u = user(call);
			if (!u.password.equals(trim(call.get("old_password")))) throw new Fail("原密码错误");
			String password = trim(call.get("password"));
			if (password.isEmpty()) throw new Fail("新密码不能为空");
			u.password = password;
			return Xml.el("status", "1") + Xml.el("desc", "密码修改成功");
		});
	}

	/** The user's name, or null for an unknown id. */
	public String nameOf(String uid) {
		User u = uid == null ? null : users.get(uid);
		return u == null ? null : u.name;
	}

	public User byName(String name) {
		for (User u : users.values()) {
			if (u.name.equals(name)) return u;
		}
		return null;
	}

	private User user(Call call) throws Fail {
		User u = users.get(call.uidOrFail());
		if (u == null) throw new Fail("用户不存在");
		return u;
	}

	private User add(String id, String name, String password, String email) {
		User u = new User();
		u.id = id;
		u.name = name;
		u.password = password;
		u.email = email;
		users.put(id, u);
		nextId = Math.max(nextId, Integer.parseInt(id) + 1);
		return u;
	}

	private static String trim(String s) {
		return s == null ? "" : s.trim();
	}
}
