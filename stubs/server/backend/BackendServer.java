/*
 * Stand-in for the app's backend server, which can't be had here. It answers the app's JSON
 * protocol (see the README) on the address InterfaceAddress names, on this machine, computing every
 * answer from the request, its data file (stubs/server/data/data.json) and its state: users,
 * favourites, validation codes and delivered notifications. It also serves the article, comment and
 * help pages and the images the data names. Activation is a licence check: this stand-in holds no
 * activation code and always refuses it.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.Executors;

import syvomex.shangdao.utils.InterfaceAddress;

public class BackendServer {
	static final int PAGE = 5;
	private static final Path DATA = Paths.get("stubs", "server", "data");
	private static BackendServer instance;

	private final String base = InterfaceAddress.HOST;
	private final Random random = new Random();
	private JsonObject data;
	private final Map<String, JsonObject> items = new LinkedHashMap<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> codes = new HashMap<>();
	private final Map<String, Set<Integer>> delivered = new HashMap<>();
	/** The operator's notice for HELLO (status 0-7 and its text); -1 when none is set. */
	private int noticeStatus = -1;
	private String noticeText = "";
	private volatile boolean available = true;
	private volatile long imageDelay, answerDelay;

	static class User {
		String id, mobile, password, name, company, mail;
		final Set<String> favourites = new LinkedHashSet<>();
		/** read, like, share and comment counts ("cr", "cg", "cs", "cc") from the data file; none for a new user */
		JsonObject counts = new JsonObject();
	}

	/** Starts the server once for this process, on the port of InterfaceAddress.HOST. */
	public static synchronized BackendServer start() throws IOException {
		if (instance == null) {
			BackendServer server = new BackendServer();
			server.reset();
			URI uri = URI.create(InterfaceAddress.HOST);
			HttpServer http = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
			http.createContext("/", server::handle);
			http.setExecutor(Executors.newFixedThreadPool(4));
			http.start();
			instance = server;
		}
		return instance;
	}

	/** Back to the data file: its users only, no favourites, codes or delivered notifications. */
	public synchronized void reset() throws IOException {
		data = JsonParser.parseString(Files.readString(DATA.resolve("data.json"))).getAsJsonObject();
		items.clear();
		for (String kind : new String[] { "articles", "topics" }) {
			for (JsonElement e : data.getAsJsonArray(kind)) {
				items.put(e.getAsJsonObject().get("id").getAsString(), e.getAsJsonObject());
			}
		}
		users.clear();
		codes.clear();
		delivered.clear();
		noticeStatus = -1;
		available = true;
		imageDelay = answerDelay = 0;
		for (JsonElement e : data.getAsJsonArray("users")) {
			JsonObject u = e.getAsJsonObject();
			User user = addUser(u.get("mobile").getAsString(), u.get("password").getAsString(), u.get("name").getAsString(),
					u.get("company").getAsString(), u.get("mail").getAsString());
			for (JsonElement f : u.getAsJsonArray("favourites")) {
				user.favourites.add(f.getAsString());
			}
			if (u.has("counts")) {
				user.counts = u.getAsJsonObject("counts");
			}
		}
	}

	/** Sets the operator's notice that HELLO answers to every client. */
	public synchronized void setNotice(int status, String text) {
		noticeStatus = status;
		noticeText = text;
	}

	/** While unavailable, every request is answered with HTTP 503, as a server under maintenance. */
	public synchronized void setAvailable(boolean available) {
		this.available = available;
	}

	/** Images are answered this many milliseconds late, as over a slow network. */
	public void setImageDelay(long millis) {
		imageDelay = millis;
	}

	/** API requests are answered this many milliseconds late. */
	public void setAnswerDelay(long millis) {
		answerDelay = millis;
	}

	/** The code last sent to this mobile, as an SMS gateway would have delivered it. */
	public synchronized String codeFor(String mobile) {
		return codes.get(mobile);
	}

	private User addUser(String mobile, String password, String name, String company, String mail) {
		User u = new User();
		u.id = "u" + (users.size() + 1);
		u.mobile = mobile;
		u.password = password;
		u.name = name;
		u.company = company;
		u.mail = mail;
		users.put(mobile, u);
		return u;
	}

	private User userById(String id) {
		for (User u : users.values()) {
			if (u.id.equals(id)) {
				return u;
			}
		}
		return null;
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().substring(1);
			if (!available) {
				send(ex, 503, "text/plain", "unavailable".getBytes(StandardCharsets.UTF_8));
			} else if (path.equals("api") && ex.getRequestMethod().equals("POST")) {
				// a form body: the request field is the first name=value pair
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")[0];
				java.util.concurrent.locks.LockSupport.parkNanos(answerDelay * 1000000);
				String json;
				synchronized (this) {
					json = api(JsonParser.parseString(java.net.URLDecoder.decode(body.substring(body.indexOf('=') + 1), "UTF-8")).getAsJsonObject())
							.toString();
				}
				send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
			} else {
				page(ex, path);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 400, "text/plain", "bad request".getBytes(StandardCharsets.UTF_8));
		}
	}

	private void page(HttpExchange ex, String path) throws IOException {
		String html = null;
		if (path.startsWith("img/") && Files.exists(DATA.resolve(path.substring(4)))) {
			java.util.concurrent.locks.LockSupport.parkNanos(imageDelay * 1000000);
			send(ex, 200, "image/png", Files.readAllBytes(DATA.resolve(path.substring(4))));
			return;
		} else if (data.getAsJsonObject("pages").has(path)) {
			html = data.getAsJsonObject("pages").get(path).getAsString();
		} else if (path.matches("(article|comment)/\\w+\\.html")) {
			JsonObject a = items.get(path.substring(path.indexOf('/') + 1, path.length() - 5));
			if (a != null) {
				StringBuilder comments = new StringBuilder();
				for (JsonElement c : a.has("comments") ? a.getAsJsonArray("comments") : new JsonArray()) {
					comments.append("<p>").append(c.getAsString()).append("</p>");
				}
				html = path.startsWith("article") ? articlePage(a, ex.getRequestHeaders().getFirst("Cookie"))
						: "<html><head><meta charset=\"utf-8\"></head><body><h3>评论：" + a.get("title").getAsString()
								+ "</h3>" + (comments.length() > 0 ? comments : "<p>暂无评论</p>")
								+ "<p><a href=\"sdg:login\">登录后发表评论</a></p></body></html>";
			}
		}
		if (html == null) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
	}

	private synchronized String articlePage(JsonObject a, String cookie) {
		String id = a.get("id").getAsString();
		String url = base + "article/" + id + ".html";
		String title = a.get("title").getAsString();
		User u = null;
		if (cookie != null) {
			for (String c : cookie.split(";\\s*")) {
				if (c.startsWith("sdi=")) {
					u = userById(c.substring(4));
				}
			}
		}
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3><p>"
				+ a.get("summary").getAsString() + "</p>" + (u != null && u.favourites.contains(id) ? "<p>已收藏</p>" : "")
				+ "<p><a href=\"sdc:" + base + "comment/" + id + ".html\">评论</a> <a href=\"sds:"
				+ URLEncoder.encode(title + " " + url, StandardCharsets.UTF_8) + "\">分享</a> <a href=\"sdg:login\">登录</a> "
				+ "<a href=\"sdt:" + str(data, "phone") + "|" + URLEncoder.encode(str(data, "phoneMessage"), StandardCharsets.UTF_8)
				+ "\">客服</a></p></body></html>";
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static String str(JsonObject o, String key) {
		return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	private static JsonObject answer(int t, JsonObject d) {
		JsonObject o = new JsonObject();
		o.addProperty("t", t);
		o.add("d", d);
		return o;
	}

	private static JsonObject info(String i) {
		JsonObject d = new JsonObject();
		d.addProperty("i", i);
		return d;
	}

	JsonObject api(JsonObject req) {
		JsonObject d = req.has("d") && req.get("d").isJsonObject() ? req.getAsJsonObject("d") : new JsonObject();
		User user = userById(str(req, InterfaceAddress.KEY_I));
		String method = str(req, InterfaceAddress.KEY_M);
		switch (method) {
		case InterfaceAddress.HELLO:
			return hello(str(req, InterfaceAddress.KEY_V), str(d, InterfaceAddress.KEY_UPDATE_TIME));
		case InterfaceAddress.LOADASSETS:
			return loadAssets();
		case InterfaceAddress.TODAYTHINKTANK:
			return today(str(d, "a"), str(d, "p"), user);
		case InterfaceAddress.THINKTANKSECTION:
			return list(cursor(str(d, "a"), str(d, "p"), "section:"), user, null);
		case InterfaceAddress.THINKTANKLIST:
			String f = str(d, "f");
			return list(f.isEmpty() ? cursor(str(d, "a"), str(d, "p"), "list:") : new Object[] { "list:" + f, 0 }, user, null);
		case InterfaceAddress.THINKTANKTOPIC:
			return list(cursor(str(d, "a"), str(d, "p"), "topic:"), user, "topic");
		case InterfaceAddress.ACTIVEARTICLE:
			return favour(user, str(d, "a"), d.has("b") && d.get("b").getAsBoolean());
		case InterfaceAddress.USERLOGIN:
			return login(str(d, "m"), str(d, "p"));
		case InterfaceAddress.VALIDATIONCODE:
			return validationCode(str(d, "m"));
		case InterfaceAddress.REGISTER:
			return register(d);
		case InterfaceAddress.SETUSERINFO:
			if (user == null) {
				return answer(101, info("请先登录"));
			}
			user.name = str(d, InterfaceAddress.KEY_NAME);
			user.company = str(d, InterfaceAddress.KEY_COMNAME);
			user.mail = str(d, InterfaceAddress.KEY_MAIL);
			return answer(100, new JsonObject());
		case InterfaceAddress.SETPASSWORD:
			if (user == null || !user.password.equals(str(d, "o"))) {
				return answer(101, info(user == null ? "请先登录" : "当前密码不正确"));
			}
			user.password = str(d, "p");
			return answer(100, new JsonObject());
		case InterfaceAddress.ACTIVATION:
			return answer(101, info("激活码无效"));
		case InterfaceAddress.VERSIONUPDATE:
			JsonObject v = new JsonObject();
			boolean newer = compare(str(req, InterfaceAddress.KEY_V), str(data, "latest")) < 0;
			v.addProperty("i", newer ? "发现新版本 " + str(data, "latest") : "当前已是最新版本");
			v.addProperty("u", newer ? base + str(data, "download") : "");
			return answer(100, v);
		case InterfaceAddress.NOTIFICATION:
			return notifications(str(d, "t").isEmpty() ? str(req, InterfaceAddress.KEY_X) : str(d, "t"));
		default:
			return answer(101, info("未知方法"));
		}
	}

	/** Compares dotted version numbers. */
	static int compare(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int p = i < x.length && x[i].matches("\\d+") ? Integer.parseInt(x[i]) : 0;
			int q = i < y.length && y[i].matches("\\d+") ? Integer.parseInt(y[i]) : 0;
			if (p != q) {
				return Integer.compare(p, q);
			}
		}
		return 0;
	}

	private JsonObject hello(String version, String time) {
		JsonObject d = new JsonObject();
		boolean old = compare(version, str(data, "lowest")) < 0;
		d.addProperty("s", old ? 2 : noticeStatus >= 0 ? noticeStatus : 1);
		d.addProperty("i", old ? "当前版本过低，请更新后使用" : noticeStatus >= 0 ? noticeText : "");
		d.addProperty("u", old || noticeStatus == 3 ? base + str(data, "download") : "");
		JsonArray rs = new JsonArray();
		if (time.compareTo(str(data, "resourcesTime")) < 0) {
			rs.add("section");
			rs.add("keyword");
			rs.add("about");
		}
		d.add("rs", rs);
		return answer(100, d);
	}

	private JsonObject loadAssets() {
		JsonObject d = new JsonObject();
		d.addProperty("t", str(data, "resourcesTime"));
		JsonArray section = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("columns")) {
			JsonObject c = e.getAsJsonObject(), s = new JsonObject();
			s.addProperty("n", str(c, "name"));
			s.addProperty("u", base + str(c, "icon"));
			s.addProperty("a", str(c, "id"));
			section.add(s);
		}
		d.add("section", section);
		JsonArray keyword = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("keywords")) {
			if (keyword.size() < 10) {
				keyword.add(e);
			}
		}
		d.add("keyword", keyword);
		d.addProperty("about", str(data, "about"));
		return answer(100, d);
	}

	/** A cursor is "list key@offset"; a value without "@" names the list itself (a column or a topic). */
	private static Object[] cursor(String a, String p, String prefix) {
		String c = !p.isEmpty() ? p : a;
		int at = c.lastIndexOf('@');
		if (at < 0) {
			return new Object[] { prefix + c, 0 };
		}
		return new Object[] { c.substring(0, at), !p.isEmpty() ? Integer.parseInt(c.substring(at + 1)) : 0 };
	}

	private List<JsonObject> entries(String key, User user) {
		List<JsonObject> list = new ArrayList<>();
		if (key.startsWith("section:")) {
			for (int day = 0; day <= maxDay(); day++) {
				for (JsonObject o : items.values()) {
					if (str(o, "column").equals(key.substring(8)) && o.get("day").getAsInt() == day) {
						list.add(o);
					}
				}
			}
		} else if (key.startsWith("topic:")) {
			JsonObject t = items.get(key.substring(6));
			if (t != null && t.has("articles")) {
				for (JsonElement e : t.getAsJsonArray("articles")) {
					list.add(items.get(e.getAsString()));
				}
			}
		} else if (key.equals("list:" + InterfaceAddress.COLLECTPARAM)) {
			if (user != null) {
				for (String id : user.favourites) {
					list.add(items.get(id));
				}
			}
		} else if (key.equals("list:" + InterfaceAddress.RECOMMENDPARAM)) {
			for (JsonObject o : items.values()) {
				if (o.get("recommend").getAsBoolean()) {
					list.add(o);
				}
			}
		} else {
			String words = key.substring(5).trim();
			for (JsonObject o : words.isEmpty() ? new ArrayList<JsonObject>() : items.values()) {
				boolean all = true;
				for (String w : words.split("\\s+")) {
					all &= (str(o, "title") + str(o, "summary")).contains(w);
				}
				if (all) {
					list.add(o);
				}
			}
		}
		return list;
	}

	private int maxDay() {
		int max = 0;
		for (JsonObject o : items.values()) {
			max = Math.max(max, o.get("day").getAsInt());
		}
		return max;
	}

	private JsonObject item(JsonObject o, User user, boolean today) {
		JsonObject i = new JsonObject();
		String id = str(o, "id");
		boolean topic = o.has("articles");
		i.addProperty("a", topic ? id : base + "article/" + id + ".html");
		i.addProperty("n", str(o, "title"));
		i.addProperty("b", str(o, "summary"));
		// each item's image under the item's own URL, as a list of distinct images has them
		i.addProperty("u", base + str(o, "image") + "?a=" + id);
		i.addProperty("vt", today ? o.get("vt").getAsInt() : Math.min(4, o.get("vt").getAsInt()));
		i.addProperty("t", topic);
		i.addProperty("yf", user != null && user.favourites.contains(id));
		JsonArray counts = o.getAsJsonArray("counts");
		int favoured = 0;
		for (User u : users.values()) {
			favoured += u.favourites.contains(id) ? 1 : 0;
		}
		String[] keys = { "cr", "cf", "cg", "cs", "cc" };
		for (int k = 0; k < keys.length; k++) {
			i.addProperty(keys[k], String.valueOf(counts.get(k).getAsInt() + (k == 1 ? favoured : 0)));
		}
		return i;
	}

	private JsonObject list(Object[] cursor, User user, String kind) {
		String key = (String) cursor[0];
		int offset = (Integer) cursor[1];
		if (key.startsWith("section:") && column(key.substring(8)) == null || "topic".equals(kind) && !items.containsKey(key.substring(6))) {
			return answer(101, info("内容不存在"));
		}
		List<JsonObject> all = entries(key, user);
		JsonObject d = new JsonObject();
		d.addProperty("a", key + "@0");
		d.addProperty("p", key + "@" + (offset + PAGE));
		JsonArray ns = new JsonArray();
		for (int i = offset; i < Math.min(all.size(), offset + PAGE); i++) {
			ns.add(item(all.get(i), user, false));
		}
		d.add("ns", ns);
		if (key.startsWith("section:")) {
			JsonArray cs = new JsonArray();
			for (JsonElement e : column(key.substring(8)).getAsJsonArray("banner")) {
				JsonObject b = item(items.get(e.getAsString()), user, false), c = new JsonObject();
				for (String k : new String[] { "a", "n", "yf", "t" }) {
					c.add(k, b.get(k));
				}
				// one slide image served for every banner item, under the item's own URL
				c.addProperty("u", base + str(column(key.substring(8)), "slide") + "?a=" + e.getAsString());
				cs.add(c);
			}
			d.add("cs", cs);
		} else if (key.startsWith("topic:")) {
			JsonObject t = items.get(key.substring(6));
			d.addProperty("n", str(t, "name"));
			d.addProperty("t", str(t, "title"));
			d.addProperty("u", base + str(t, "image"));
		} else {
			String f = key.substring(5);
			d.addProperty("n", f.equals(InterfaceAddress.COLLECTPARAM) ? "我的收藏"
					: f.equals(InterfaceAddress.RECOMMENDPARAM) ? "推荐阅读" : "搜索结果");
		}
		return answer(100, d);
	}

	private JsonObject column(String id) {
		for (JsonElement e : data.getAsJsonArray("columns")) {
			if (str(e.getAsJsonObject(), "id").equals(id)) {
				return e.getAsJsonObject();
			}
		}
		return null;
	}

	/** One page a day, newest first, the day's items grouped by column. */
	private JsonObject today(String a, String p, User user) {
		int day = p.isEmpty() ? 0 : Integer.parseInt(p.substring(p.lastIndexOf('@') + 1));
		JsonArray groups = new JsonArray();
		for (JsonElement e : data.getAsJsonArray("columns")) {
			JsonObject c = e.getAsJsonObject();
			JsonArray ns = new JsonArray();
			for (JsonObject o : items.values()) {
				if (str(o, "column").equals(str(c, "id")) && o.get("day").getAsInt() == day) {
					ns.add(item(o, user, true));
				}
			}
			if (ns.size() > 0) {
				JsonObject g = new JsonObject();
				g.addProperty("a", str(c, "id"));
				g.addProperty("n", str(c, "name"));
				g.addProperty("r", LocalDate.now().minusDays(day).toString());
				g.add("ns", ns);
				groups.add(g);
			}
		}
		JsonObject d = new JsonObject();
		d.addProperty("a", "today@0");
		d.addProperty("p", "today@" + (day + 1));
		d.add("ns", groups);
		return answer(100, d);
	}

	private JsonObject favour(User user, String url, boolean favour) {
		if (user == null) {
			return answer(101, info("请先登录"));
		}
		String id = url.substring(url.lastIndexOf('/') + 1).replace(".html", "");
		if (!items.containsKey(id)) {
			return answer(101, info("文章不存在"));
		}
		if (favour) {
			user.favourites.add(id);
		} else {
			user.favourites.remove(id);
		}
		return answer(100, info(favour ? "收藏成功" : "已取消收藏"));
	}

	private JsonObject login(String mobile, String password) {
		User u = users.get(mobile);
		if (u == null || !u.password.equals(password)) {
			return answer(101, info(u == null ? "该手机号尚未注册" : "密码错误"));
		}
		JsonObject d = info("账号尚未激活，请输入激活码或联系客服");
		d.addProperty("id", u.id);
		d.addProperty("m", u.mobile);
		d.addProperty("n", u.name);
		d.addProperty("c", u.company);
		d.addProperty("e", u.mail);
		for (String k : new String[] { "cr", "cg", "cs", "cc" }) {
			d.addProperty(k, u.counts.has(k) ? u.counts.get(k).getAsString() : "0");
		}
		d.addProperty("cf", String.valueOf(u.favourites.size()));
		d.addProperty("ia", false);
		d.addProperty("ex", true);
		return answer(100, d);
	}

	private JsonObject validationCode(String mobile) {
		JsonObject d;
		if (!mobile.matches("\\d{11}")) {
			d = info("请输入正确的手机号码");
			d.addProperty("s", 0);
		} else if (users.containsKey(mobile)) {
			d = info("该手机号已注册");
			d.addProperty("s", 0);
		} else {
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("SMS to " + mobile + ": validation code " + code);
			d = info("验证码已发送");
			d.addProperty("s", 1);
		}
		return answer(100, d);
	}

	private JsonObject register(JsonObject d) {
		String mobile = str(d, InterfaceAddress.KEY_MOBILE);
		if (users.containsKey(mobile)) {
			return answer(101, info("该手机号已注册"));
		}
		if (!str(d, InterfaceAddress.KEY_CODE).equals(codes.get(mobile))) {
			return answer(101, info("验证码错误"));
		}
		if (str(d, InterfaceAddress.KEY_PASSWORD).isEmpty()) {
			return answer(101, info("请输入密码"));
		}
		codes.remove(mobile);
		addUser(mobile, str(d, InterfaceAddress.KEY_PASSWORD), str(d, InterfaceAddress.KEY_NAME),
				str(d, InterfaceAddress.KEY_COMNAME), str(d, InterfaceAddress.KEY_MAIL));
		JsonObject r = info("注册成功");
		r.addProperty("s", 1);
		return answer(100, r);
	}

	private JsonObject notifications(String device) {
		Set<Integer> had = delivered.computeIfAbsent(device, k -> new HashSet<>());
		JsonArray ns = new JsonArray();
		JsonArray all = data.getAsJsonArray("notifications");
		for (int i = 0; i < all.size(); i++) {
			if (had.add(i)) {
				JsonObject n = all.get(i).getAsJsonObject(), o = new JsonObject();
				o.addProperty("n", str(n, "title"));
				o.addProperty("c", str(n, "content"));
				o.addProperty("t", str(n, "time"));
				o.addProperty("a", base + "article/" + str(n, "article") + ".html");
				ns.add(o);
			}
		}
		JsonObject d = new JsonObject();
		d.add("ns", ns);
		return answer(100, d);
	}
}
