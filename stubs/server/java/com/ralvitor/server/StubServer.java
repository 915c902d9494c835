package com.ralvitor.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend, which can't be had: answers the request envelope of
 * HttpTaskFactory (the {@code il} query text) with the data in stubs/server/data and the state it
 * keeps in memory. As the JVM's HTTP proxy it also answers for the outside hosts the app names.
 */
public class StubServer {
	/** Answers a request for an outside host (reached through the proxy setting). */
	public interface Host {
		byte[] serve(URI uri) throws IOException;
	}

	private static final Pattern ITEM = Pattern.compile("<i\\s+([^>]*?)>(.*?)</i>", Pattern.DOTALL);
	private static final Pattern ATTR = Pattern.compile("(\\w+)\\s*=\\s*'([^']*)'");

	private final HttpServer http;
	private final Map<String, Endpoint> endpoints = new HashMap<String, Endpoint>();
	private final Map<String, Host> hosts = new HashMap<String, Host>();
	public final AccountEndpoints accounts;
	public final OrderEndpoints orders;
	public final BasicEndpoints basics;
	public final ContentEndpoints content;
	public final OilEndpoints oils;
	/** The newest app version, the lowest one still served, the update's path and its text (data/update.txt). */
	public String latestVersion, minVersion, updatePath, updateText;

	public StubServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.setExecutor(Executors.newCachedThreadPool());
		http.createContext("/", this::handle);
		accounts = new AccountEndpoints(this);
		orders = new OrderEndpoints(this);
		basics = new BasicEndpoints(this);
		content = new ContentEndpoints(this);
		oils = new OilEndpoints(this);
		String[] update = Data.rows("update.txt").get(0);
		latestVersion = update[0];
		minVersion = update[1];
		updatePath = update[2];
		updateText = update[3];
	}

	public static StubServer start(int port) throws IOException {
		StubServer s = new StubServer(port);
		s.http.start();
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	public int port() {
		return http.getAddress().getPort();
	}

	/** The base URL the app's setting bpal.server points at. */
	public String base() {
		return "http://localhost:" + port();
	}

	/** Points the app's settings at this server: the backend, and the proxy for outside hosts. */
	public void useAsBackend() {
		System.setProperty("bpal.server", base());
		System.setProperty("http.proxyHost", "localhost");
		System.setProperty("http.proxyPort", String.valueOf(port()));
		System.setProperty("http.nonProxyHosts", "localhost|127.*");
	}

	public void on(String name, Endpoint e) {
		endpoints.put(name, e);
	}

	public void host(String name, Host h) {
		hosts.put(name, h);
	}

	private void handle(HttpExchange ex) throws IOException {
		URI uri = ex.getRequestURI();
		String host = uri.getHost() != null ? uri.getHost() : "localhost";
		byte[] out;
		String type = "text/xml; charset=UTF-8";
		try {
			if (!"localhost".equals(host) && !host.startsWith("127.")) {
				Host h = hosts.get(host);
				out = h != null ? h.serve(uri) : file(Data.dir().resolve("hosts").resolve(host), uri.getPath());
				type = "application/octet-stream";
			} else if (uri.getPath().startsWith("/bpal/")) {
				out = envelope(query(uri.getRawQuery())).getBytes(StandardCharsets.UTF_8);
			} else {
				out = file(Data.dir().resolve("www"), uri.getPath());
				type = uri.getPath().endsWith(".html") ? "text/html; charset=UTF-8" : type;
			}
		} catch (IOException e) {
			out = null;
		}
		if (out == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static byte[] file(Path root, String path) throws IOException {
		Path p = root.resolve(path.replaceFirst("^/+", "")).normalize();
		return p.startsWith(root) && Files.isRegularFile(p) ? Files.readAllBytes(p) : null;
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<String, String>();
		if (raw == null) return q;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			q.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
		return q;
	}

	/** Answers every {@code <i>} of the request's il text, or the first failure in the head. */
	synchronized String envelope(Map<String, String> query) {
		String il = query.getOrDefault("il", "");
		StringBuilder body = new StringBuilder();
		String ver = query.getOrDefault("ver", "");
		String code = older(ver, minVersion) ? "10" : older(ver, latestVersion) ? "100" : "0";
		String head = "<s><code>" + code + "</code><mt>" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "</mt>"
				+ (code.equals("0") ? "" : "<aps><code2>" + Xml.esc(updateText) + "</code2></aps><download_url>" + base() + updatePath + "</download_url>")
				+ "</s>";
		Matcher m = ITEM.matcher(il);
		try {
			while (m.find()) {
				Map<String, String> attrs = new HashMap<String, String>();
				Matcher a = ATTR.matcher(m.group(1));
				while (a.find()) attrs.put(a.group(1), a.group(2));
				String name = attrs.get("n");
				Endpoint e = endpoints.get(name);
				if (e == null) throw new Fail("不支持的请求: " + name);
				String label = name + "_v_" + attrs.getOrDefault("v", "3.0").replace('.', '_');
				body.append('<').append(label).append('>')
						.append(e.answer(new Call(name, attrs, m.group(2), query)))
						.append("</").append(label).append(">\n");
			}
		} catch (Fail f) {
			head = "<s><code>1</code><aps><code0>" + Xml.esc(f.getMessage()) + "</code0></aps></s>";
			body.setLength(0);
		}
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<eml servername=\"ubuntu\" xmlns=\"http://api.atditu.com/api2\">\n"
				+ head + "\n" + body + "</eml>\n";
	}

	/** Whether the dotted version a is below b; an unknown version is not. */
	static boolean older(String a, String b) {
		if (a.isEmpty()) return false;
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = Integer.parseInt(i < x.length ? x[i] : "0") - Integer.parseInt(i < y.length ? y[i] : "0");
			if (d != 0) return d < 0;
		}
		return false;
	}

	public static void main(String[] args) throws IOException {
		StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("bpal stub server at " + s.base() + " (app setting -Dbpal.server=" + s.base() + ")");
	}
}
