// The project's stand-in for its backend: a small HTTP server on the JDK's com.sun.net.httpserver,
// serving the app's endpoints from the seed data in stubs/server/data.json (changes stay in memory)
// and the placeholder images in stubs/server/files/.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every call is a POST with a url-encoded form. Replies are {"code":2000,"msg":"...","data":[...]};
 * failures carry the 20xx codes the app's callers switch on. The old API (user/rankby...) answers
 * with a plain JSON array.
 */
public class BackendServer {
	static final long CODE_TTL = 10 * 60 * 1000L;
	static final Pattern EMAIL = Pattern.compile("^\\w+([-+.']\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
	static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	static final Pattern PASSWORD = Pattern.compile("^[A-Za-z0-9]{8,16}$");
	static final Pattern NICKNAME = Pattern.compile("[\u4E00-\u9FA5a-zA-Z][\u4E00-\u9FA5a-zA-Z0-9]{1,15}");
	static final Pattern LEADING_NUMBER = Pattern.compile("^\\s*(\\d+(\\.\\d+)?)");
	static final String[] USER_KEYS = {"user_id", "role", "photo", "nick_name", "sex", "sign", "phone", "email",
			"wechat_id", "sina_id", "region_name", "region_id", "reg_mode"};
	static final String[] MAJOR_TEXTS = {"aims", "prospects", "leaders", "characteristics", "admission_requirements",
			"graduate_requirements", "application_materials", "fee", "curriculum", "contacts", "remark", "other",
			"link", "notice", "last_modify"};
	static final String[] SCORES = {"TOEFL", "TOEFL_l", "TOEFL_s", "TOEFL_r", "TOEFL_w", "IELTS", "IELTS_l", "IELTS_s",
			"IELTS_r", "IELTS_w", "GMAT", "GMAT_v", "GMAT_q", "GMAT_ir", "GMAT_aw", "GRE", "GRE_v", "GRE_q", "GRE_aw", "GPA"};
	static final String[] TEXTS = {"major", "experience", "award", "certificate", "univ_id", "univ_name"};
	static final String[] RANK_ITEMS = {"TOEFL", "IELTS", "GRE", "GMAT", "GPA", "experience"};

	/** A failed call: the code goes into the reply. */
	static class Fail extends RuntimeException {
		final int code;

		Fail(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	interface Handler {
		JsonArray handle(Req q);
	}

	/** One request: form fields, path segments after the endpoint, and the caller's login. */
	class Req {
		final Map<String, String> form;
		final List<String> args;
		final String token, sid;

		Req(Map<String, String> form, List<String> args, String token, String sid) {
			this.form = form;
			this.args = args;
			this.token = token;
			this.sid = sid;
		}

		String p(String key) {
			String v = form.get(key);
			return v == null ? "" : v.trim();
		}

		String arg(int i) {
			return i < args.size() ? args.get(i) : "";
		}

		/** The user of the token, else of the PHPSESSID cookie, or null. */
		JsonObject userOrNull() {
			String id = !token.isEmpty() ? tokens.get(token) : sessions.get(sid);
			return id == null ? null : byId(users, "user_id", id);
		}

		JsonObject user() {
			JsonObject u = userOrNull();
			if (u == null) throw new Fail(2026, "not logged in");
			return u;
		}
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
	private final HttpServer server;
	private final File dataFile, filesDir;
	private final Random random = new Random();
	private final Map<String, Handler> routes = new HashMap<>();
	private final Map<String, Handler> oldRoutes = new HashMap<>();
	private JsonArray countries, universities, departments, subjects, majors, regions, articles, users;
	private final Map<String, String> tokens = new HashMap<>();     // token -> user id
	private final Map<String, String> sessions = new HashMap<>();   // session id -> user id
	private final Map<String, String> tokenSessions = new HashMap<>(); // token -> session id of the same login
	private final Map<String, String[]> codes = new HashMap<>();    // e-mail or phone -> {code, expiry}
	private final Map<String, String> lastCodes = new HashMap<>();
	private final Map<String, Long> verified = new HashMap<>();     // phone -> expiry of its checked code

	private BackendServer(int port) throws IOException {
		dataFile = new File(System.getProperty("majorbox.stub.data", "stubs/server/data.json"));
		filesDir = new File(dataFile.getAbsoluteFile().getParentFile(), "files");
		load();
		accountRoutes();
		profileRoutes();
		catalogueRoutes();
		transcriptRoutes();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::exchange);
		server.start();
	}

	public static BackendServer start(int port) {
		try {
			return new BackendServer(port);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Reloads the seed data and forgets logins and codes. */
	public synchronized void reset() {
		load();
		tokens.clear();
		sessions.clear();
		tokenSessions.clear();
		codes.clear();
		lastCodes.clear();
		verified.clear();
	}

	/** The last verification code sent to this e-mail or phone. */
	public synchronized String codeFor(String target) {
		return lastCodes.get(target);
	}

	/** A field stored for a user (such as jpush_id), or null. */
	public synchronized String userValue(String userId, String key) {
		JsonObject u = byId(users, "user_id", userId);
		return u == null || !u.has(key) ? null : str(u, key);
	}

	public static void main(String[] args) {
		BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("backend stand-in on http://127.0.0.1:" + s.port() + "/");
	}

	// ---- seed data ----

	private void load() {
		JsonObject root;
		try (Reader r = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
			root = JsonParser.parseReader(r).getAsJsonObject();
		} catch (IOException e) {
			throw new RuntimeException("cannot read " + dataFile, e);
		}
		countries = root.getAsJsonArray("countries");
		universities = root.getAsJsonArray("universities");
		departments = root.getAsJsonArray("departments");
		subjects = root.getAsJsonArray("subjects");
		majors = root.getAsJsonArray("majors");
		regions = root.getAsJsonArray("regions");
		articles = root.getAsJsonArray("articles");
		users = root.getAsJsonArray("users");
		for (JsonObject m : list(majors)) {
			JsonObject d = byId(departments, "department_id", str(m, "department_id"));
			JsonObject u = byId(universities, "university_id", str(d, "university_id"));
			m.addProperty("department_name", str(d, "department_name"));
			m.add("university_id", u.get("university_id"));
			m.addProperty("university_name", str(u, "university_name"));
			m.addProperty("country_id", str(u, "country_id"));
			String deadline = str(m, "deadline");
			if (deadline.startsWith("+") || deadline.startsWith("-")) {
				m.addProperty("deadline", LocalDate.now().plusDays(Integer.parseInt(deadline)).toString());
			}
			for (String k : MAJOR_TEXTS) {
				if (!m.has(k)) m.addProperty(k, "");
			}
		}
		for (JsonObject u : list(users)) {
			for (String k : USER_KEYS) {
				if (!u.has(k)) u.addProperty(k, "");
			}
			if (!u.has("follows")) u.add("follows", new JsonArray());
		}
	}

	// ---- accounts ----

	private void accountRoutes() {
		on("login/MBemailLogin", q -> login(find("email", q.p("email")), q.p("password"), 2007));
		on("login/MBphoneLogin", q -> login(find("phone", q.p("phone")), q.p("password"), 2023));
		on("login/MBcheckEmail", q -> {
			check(EMAIL, q.p("email"), 2001);
			if (find("email", q.p("email")) != null) throw new Fail(2004, "e-mail already registered");
			return ok();
		});
		on("login/MBsendRegisterPhoneSMS", q -> {
			check(PHONE, q.p("phone"), 2020);
			if (find("phone", q.p("phone")) != null) throw new Fail(2014, "phone already registered");
			return sendCode(q.p("phone"));
		});
		on("login/MBverifyCode", q -> {
			checkCode(q.p("account"), q.p("code"));
			verified.put(q.p("account"), System.currentTimeMillis() + CODE_TTL);
			return ok();
		});
		on("login/MBcheckNickName", q -> {
			check(NICKNAME, q.p("nick_name"), 2001);
			if (find("nick_name", q.p("nick_name")) != null) throw new Fail(2012, "nickname taken");
			return ok();
		});
		on("login/MBregister", q -> register(q.p("account"), q.p("mode"), q.p("password"), q.p("nick_name")));
		on("user/MBsendVerifyEmailSMS", q -> {
			if (find("email", q.p("email")) == null) throw new Fail(2024, "no such user");
			return sendCode(q.p("email"));
		});
		on("user/MBsendVerifyPhoneSMS", q -> {
			if (find("phone", q.p("phone")) == null) throw new Fail(2024, "no such user");
			return sendCode(q.p("phone"));
		});
		on("login/MBresetPassword", q -> {
			JsonObject u = find(q.p("mode").equals("1") ? "phone" : "email", q.p("account"));
			if (u == null) throw new Fail(2018, "account does not exist");
			checkCode(q.p("account"), q.p("code"));
			check(PASSWORD, q.p("password"), 2001);
			u.addProperty("password", q.p("password"));
			return ok();
		});
		on("user/MBpasswordreset", q -> {
			JsonObject u = q.user();
			if (!str(u, "password").equals(q.p("password_old"))) throw new Fail(2010, "wrong old password");
			check(PASSWORD, q.p("password_new"), 2001);
			u.addProperty("password", q.p("password_new"));
			return ok();
		});
		on("user/MBlogout", q -> {
			q.user();
			if (!q.token.isEmpty()) {
				tokens.remove(q.token);
				String sid = tokenSessions.remove(q.token);
				if (sid != null) sessions.remove(sid);
			}
			sessions.remove(q.sid);
			return ok();
		});
		on("user/MBsendBoundEmailSMS", q -> sendBoundCode(q, "email", EMAIL, 2044));
		on("user/MBsendBoundPhoneSMS", q -> sendBoundCode(q, "phone", PHONE, 2045));
		on("user/MBboundAccount", q -> {
			JsonObject u = q.user();
			boolean phone = q.p("mode").equals("1");
			String key = phone ? "phone" : "email", account = q.p("account");
			check(phone ? PHONE : EMAIL, account, 2001);
			JsonObject other = find(key, account);
			if (other != null && other != u) throw new Fail(phone ? 2045 : 2044, key + " used by another account");
			checkCode(account, q.p("code"));
			u.addProperty(key, account);
			return ok();
		});
	}

	private JsonArray login(JsonObject u, String password, int failCode) {
		if (u == null || !str(u, "password").equals(password)) throw new Fail(failCode, "wrong account or password");
		String token = newId(), sid = newId(), id = str(u, "user_id");
		tokens.put(token, id);
		sessions.put(sid, id);
		tokenSessions.put(token, sid);
		JsonObject reply = new JsonObject();
		for (String k : USER_KEYS) reply.addProperty(k, str(u, k));
		reply.addProperty("token", token);
		reply.addProperty("session_id", sid);
		return of(reply);
	}

	/** mode "0" registers an e-mail, "1" a phone whose code was checked by login/MBverifyCode. */
	private JsonArray register(String account, String mode, String password, String nick) {
		boolean phone = mode.equals("1");
		check(phone ? PHONE : EMAIL, account, 2019);
		check(PASSWORD, password, 2019);
		check(NICKNAME, nick, 2019);
		if (find(phone ? "phone" : "email", account) != null) {
			throw new Fail(phone ? 2014 : 2004, "account already registered");
		}
		if (find("nick_name", nick) != null) throw new Fail(2012, "nickname taken");
		if (phone) {
			Long until = verified.remove(account);
			if (until == null || until < System.currentTimeMillis()) throw new Fail(2019, "phone not verified");
		}
		int max = 0;
		for (JsonObject u : list(users)) max = Math.max(max, u.get("user_id").getAsInt());
		JsonObject u = new JsonObject();
		for (String k : USER_KEYS) u.addProperty(k, "");
		u.addProperty("user_id", String.valueOf(max + 1));
		u.addProperty(phone ? "phone" : "email", account);
		u.addProperty("password", password);
		u.addProperty("nick_name", nick);
		u.addProperty("photo", "default.jpg");
		u.addProperty("role", "0");
		u.addProperty("reg_mode", phone ? "1" : "0");
		u.add("follows", new JsonArray());
		users.add(u);
		return ok();
	}

	private JsonArray sendBoundCode(Req q, String key, Pattern format, int usedCode) {
		String account = q.p(key);
		check(format, account, 2020);
		JsonObject other = find(key, account);
		if (other != null && other != q.userOrNull()) throw new Fail(usedCode, key + " used by another account");
		return sendCode(account);
	}

	private JsonArray sendCode(String target) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(target, new String[]{code, String.valueOf(System.currentTimeMillis() + CODE_TTL)});
		lastCodes.put(target, code);
		System.out.println("SMS code for " + target + ": " + code);
		return ok();
	}

	/** 2021: no code sent or a wrong one; 2022: expired. A matching code is used up. */
	private void checkCode(String target, String code) {
		String[] c = codes.get(target);
		if (c == null || !c[0].equals(code)) throw new Fail(2021, "wrong verification code");
		codes.remove(target);
		if (Long.parseLong(c[1]) < System.currentTimeMillis()) throw new Fail(2022, "verification code expired");
	}

	// ---- profile, follows, push id ----

	private void profileRoutes() {
		on("user/MBupdateNickName", q -> {
			JsonObject u = q.user();
			check(NICKNAME, q.p("nick_name"), 2001);
			JsonObject other = find("nick_name", q.p("nick_name"));
			if (other != null && other != u) throw new Fail(2012, "nickname taken");
			return set(u, q, "nick_name");
		});
		on("user/MBupdateSex", q -> {
			if (!q.p("sex").equals("0") && !q.p("sex").equals("1")) throw new Fail(2001, "sex must be 0 or 1");
			return set(q.user(), q, "sex");
		});
		on("user/MBupdateSign", q -> set(q.user(), q, "sign"));
		on("user/MBupdateRegion", q -> {
			if (byId(regions, "id", q.p("region_id")) == null) throw new Fail(2001, "unknown region");
			return set(q.user(), q, "region_id", "region_name");
		});
		on("user/MBUpdateJPushId", q -> set(q.user(), q, "jpush_id"));
		on("follow/MBviewmajor", q -> {
			Set<String> ids = follows(q.user());
			return of(filter(majors, m -> ids.contains(str(m, "major_id"))));
		});
		on("follow/MBadd", q -> {
			JsonObject u = q.user(), m = major(q.p("major_id"));
			if (!follows(u).contains(str(m, "major_id"))) {
				u.getAsJsonArray("follows").add(m.get("major_id").getAsInt());
				m.addProperty("followers", m.get("followers").getAsInt() + 1);
			}
			return ok();
		});
		on("follow/MBdelete", q -> {
			JsonObject u = q.user(), m = major(q.p("major_id"));
			JsonArray f = u.getAsJsonArray("follows");
			for (int i = 0; i < f.size(); i++) {
				if (f.get(i).getAsString().equals(str(m, "major_id"))) {
					f.remove(i);
					m.addProperty("followers", Math.max(0, m.get("followers").getAsInt() - 1));
					break;
				}
			}
			return ok();
		});
	}

	private JsonArray set(JsonObject u, Req q, String... keys) {
		for (String k : keys) u.addProperty(k, q.p(k));
		return ok();
	}

	private Set<String> follows(JsonObject u) {
		Set<String> ids = new HashSet<>();
		for (JsonElement e : u.getAsJsonArray("follows")) ids.add(e.getAsString());
		return ids;
	}

	private JsonObject major(String id) {
		JsonObject m = byId(majors, "major_id", id);
		if (m == null) throw new Fail(2001, "unknown major");
		return m;
	}

	// ---- countries, universities, majors, articles, regions ----

	private void catalogueRoutes() {
		on("country/MBviewall", q -> countries);
		on("subject/MBviewall", q -> subjects);
		on("region/MBviewall", q -> {
			String parent = q.arg(0).isEmpty() ? "0" : q.arg(0);
			return of(filter(regions, r -> str(r, "parent_id").equals(parent)));
		});
		on("university/MBviewall", q -> universities(u -> str(u, "country_id").equals(q.arg(0))));
		on("university/MBview", q -> universities(u -> str(u, "university_id").equals(q.arg(0))));
		on("university/MBpopular", q -> {
			JsonArray a = universities(u -> u.has("popular") && u.get("popular").getAsBoolean());
			List<JsonObject> l = list(a);
			l.sort(Comparator.comparingInt((JsonObject u) -> u.get("followers").getAsInt()).reversed());
			return of(l);
		});
		on("university/MBsearch", q -> {
			String word = q.p("keyword").toLowerCase();
			return universities(u -> !word.isEmpty() && str(u, "university_name").toLowerCase().contains(word));
		});
		on("university/MBviewUnivList", q -> univList(q.arg(0)));
		on("department/MBviewall", q -> of(filter(departments, d -> str(d, "university_id").equals(q.arg(0)))));
		on("major/MBviewall", q -> of(filter(majors, m -> str(m, "department_id").equals(q.arg(0)))));
		on("major/MBview", q -> of(filter(majors, m -> str(m, "major_id").equals(q.arg(0)))));
		on("major/MBsearch", q -> {
			String word = q.p("keyword").toLowerCase();
			return page(filter(majors, m -> any(m, "country_id", q.p("country_id"))
					&& any(m, "university_id", q.p("university_id")) && any(m, "department_id", q.p("department_id"))
					&& any(m, "subject_id", q.p("subject_id"))
					&& (str(m, "major_name") + " " + str(m, "department_name") + " " + str(m, "university_name"))
							.toLowerCase().contains(word)), q, 20);
		});
		on("major/MBrecommendbymajor", q -> {
			JsonObject m = byId(majors, "major_id", q.arg(0));
			if (m == null) return ok();
			String dept = str(m, "department_id"), subject = str(m, "subject_id");
			List<JsonObject> l = filter(majors, o -> o != m
					&& (str(o, "department_id").equals(dept) || str(o, "subject_id").equals(subject)));
			// Same department and subject first, then the most followed.
			l.sort(Comparator.comparingInt((JsonObject o) -> (str(o, "department_id").equals(dept) ? 1 : 0)
					+ (str(o, "subject_id").equals(subject) ? 1 : 0)).thenComparingInt(o -> o.get("followers").getAsInt())
					.reversed());
			return page(l, q, 20);
		});
		on("major/MBrecommendbyuser", q -> {
			Set<String> univs = new HashSet<>();
			for (String id : q.p("university_ids").split(";")) {
				if (!id.trim().isEmpty()) univs.add(id.trim());
			}
			List<JsonObject> l = filter(majors, m -> any(m, "country_id", q.p("country_id"))
					&& (univs.isEmpty() || univs.contains(str(m, "university_id"))) && any(m, "subject_id", q.p("subject_id"))
					&& reaches(m, q, "TOEFL") && reaches(m, q, "IELTS") && reaches(m, q, "GRE") && reaches(m, q, "GMAT")
					&& reaches(m, q, "GPA"));
			l.sort(Comparator.comparingInt((JsonObject o) -> o.get("followers").getAsInt()).reversed());
			return page(l, q, 20);
		});
		on("article/MBviewall", q -> {
			List<JsonObject> l = list(articles);
			l.sort(Comparator.comparingInt((JsonObject a) -> a.get("article_id").getAsInt()).reversed());
			return page(l, q, 10);
		});
	}

	/** Universities with their counts: majors, departments and the followers of their majors. */
	private JsonArray universities(Predicate<JsonObject> p) {
		JsonArray out = new JsonArray();
		for (JsonObject u : filter(universities, p)) {
			JsonObject o = u.deepCopy();
			String id = str(u, "university_id");
			int followers = 0;
			List<JsonObject> ms = filter(majors, m -> str(m, "university_id").equals(id));
			for (JsonObject m : ms) followers += m.get("followers").getAsInt();
			o.addProperty("major_count", String.valueOf(ms.size()));
			o.addProperty("department_count", String.valueOf(filter(departments, d -> str(d, "university_id").equals(id)).size()));
			o.addProperty("followers", String.valueOf(followers));
			o.addProperty("district_id", str(u, "country_id"));
			out.add(o);
		}
		return out;
	}

	/** Walks country -> university -> department as {id, name}; ids differ across the three tables. */
	private JsonArray univList(String parent) {
		JsonArray out = new JsonArray();
		if (parent.isEmpty() || parent.equals("0")) {
			for (JsonObject c : list(countries)) out.add(node(str(c, "country_id"), str(c, "country_name")));
		} else if (byId(countries, "country_id", parent) != null) {
			for (JsonObject u : filter(universities, u -> str(u, "country_id").equals(parent))) {
				out.add(node(str(u, "university_id"), str(u, "university_name")));
			}
		} else if (byId(universities, "university_id", parent) != null) {
			for (JsonObject d : filter(departments, d -> str(d, "university_id").equals(parent))) {
				out.add(node(str(d, "department_id"), str(d, "department_name")));
			}
		}
		return out;
	}

	private static JsonObject node(String id, String name) {
		JsonObject o = new JsonObject();
		o.addProperty("id", id);
		o.addProperty("name", name);
		return o;
	}

	/** A filter value that is empty or "0" means all. */
	private static boolean any(JsonObject o, String key, String value) {
		return value.isEmpty() || value.equals("0") || str(o, key).equals(value);
	}

	/** False when the user gave this score (above 0) and the major asks for more. */
	private static boolean reaches(JsonObject m, Req q, String score) {
		float given = number(q.p(score));
		return given <= 0 || !m.has(score + "_min") || m.get(score + "_min").getAsFloat() <= given;
	}

	private static JsonArray page(List<JsonObject> l, Req q, int defaultStep) {
		int index = Math.max(0, (int) number(q.p("index")));
		int step = q.p("step").isEmpty() ? defaultStep : Math.max(0, (int) number(q.p("step")));
		return of(l.subList(Math.min(index, l.size()), Math.min(index + step, l.size())));
	}

	// ---- application profile and rank ----

	private void transcriptRoutes() {
		on("user/MBgetTranscript", q -> of(transcript(q.user())));
		onUpdate("user/MBupdateTOEFL", "TOEFL", "TOEFL_l", "TOEFL_s", "TOEFL_r", "TOEFL_w");
		onUpdate("user/MBupdateIELTS", "IELTS", "IELTS_l", "IELTS_s", "IELTS_r", "IELTS_w");
		onUpdate("user/MBupdateGMAT", "GMAT", "GMAT_v", "GMAT_q", "GMAT_ir", "GMAT_aw");
		onUpdate("user/MBupdateGRE", "GRE", "GRE_v", "GRE_q", "GRE_aw");
		onUpdate("user/MBupdateGPA", "GPA");
		onUpdate("user/MBupdateMajor", "major");
		onUpdate("user/MBupdateExperience", "experience");
		onUpdate("user/MBupdateAward", "award");
		onUpdate("user/MBupdateCertificate", "certificate");
		on("user/MBupdateSubject", q -> {
			JsonObject u = q.user();
			if (byId(subjects, "subject_id", q.p("subject_id")) == null) throw new Fail(2001, "unknown subject");
			return store(u, q, "subject_id");
		});
		on("user/MBupdateUniv", q -> {
			JsonObject u = q.user();
			if (byId(departments, "department_id", q.p("univ_id")) == null) throw new Fail(2001, "unknown department");
			return store(u, q, "univ_id", "univ_name");
		});
		oldRoutes.put("user/rankbyuser", q -> rank(q.arg(0), null));
		oldRoutes.put("user/rankbymajor", q -> rank(q.arg(0), q.arg(1)));
	}

	private void onUpdate(String path, String... keys) {
		on(path, q -> {
			JsonObject u = q.user();
			for (String k : keys) {
				if (Arrays.asList(SCORES).contains(k) && (!q.p(k).matches("\\d+(\\.\\d+)?"))) {
					throw new Fail(2001, "bad score " + k);
				}
			}
			return store(u, q, keys);
		});
	}

	private JsonArray store(JsonObject u, Req q, String... keys) {
		if (!u.has("transcript")) u.add("transcript", new JsonObject());
		for (String k : keys) u.getAsJsonObject("transcript").addProperty(k, q.p(k));
		return ok();
	}

	/** Scores as numeric strings ("0" = none), texts as "" when unset, subject_name "none" when unset. */
	private JsonObject transcript(JsonObject u) {
		JsonObject t = u.has("transcript") ? u.getAsJsonObject("transcript") : new JsonObject();
		JsonObject o = new JsonObject();
		for (String k : SCORES) o.addProperty(k, t.has(k) && !str(t, k).isEmpty() ? str(t, k) : "0");
		for (String k : TEXTS) o.addProperty(k, str(t, k));
		JsonObject s = byId(subjects, "subject_id", str(t, "subject_id"));
		o.addProperty("subject_id", s == null ? "0" : str(s, "subject_id"));
		o.addProperty("subject_name", s == null ? "none" : str(s, "subject_name"));
		JsonObject d = byId(departments, "department_id", str(t, "univ_id"));
		JsonObject univ = d == null ? null : byId(universities, "university_id", str(d, "university_id"));
		o.addProperty("department_id", str(d, "department_id"));
		o.addProperty("department_name", str(d, "department_name"));
		o.addProperty("university_id", str(univ, "university_id"));
		o.addProperty("university_name", str(univ, "university_name"));
		o.addProperty("country_id", str(univ, "country_id"));
		o.addProperty("university_ids", "");
		return o;
	}

	/**
	 * [{TOEFL: {max, min, avg, rank, user, count}, ..., users, background: [{background_id,
	 * background_name, count}]}] over the users with a transcript (those following the major when one
	 * is given) and the user himself. Only values above 0 count; the background is the subject.
	 */
	private JsonArray rank(String userId, String majorId) {
		JsonObject me = byId(users, "user_id", userId);
		if (me == null) throw new Fail(2024, "no such user");
		if (majorId != null && byId(majors, "major_id", majorId) == null) throw new Fail(2001, "unknown major");
		List<JsonObject> group = filter(users, u -> u == me
				|| (u.has("transcript") && (majorId == null || follows(u).contains(majorId))));
		JsonObject r = new JsonObject();
		for (String item : RANK_ITEMS) {
			float mine = rankValue(me, item);
			List<Float> values = new ArrayList<>();
			for (JsonObject u : group) {
				if (rankValue(u, item) > 0) values.add(rankValue(u, item));
			}
			if (values.isEmpty()) continue;
			float max = values.get(0), min = max, sum = 0;
			int above = 0;
			for (float v : values) {
				max = Math.max(max, v);
				min = Math.min(min, v);
				sum += v;
				if (v > mine) above++;
			}
			JsonObject o = new JsonObject();
			o.addProperty("max", fmt(max));
			o.addProperty("min", fmt(min));
			o.addProperty("avg", fmt(sum / values.size()));
			o.addProperty("rank", String.valueOf(above + 1));
			o.addProperty("user", fmt(mine));
			o.addProperty("count", String.valueOf(values.size()));
			r.add(item, o);
		}
		Map<String, Integer> counts = new LinkedHashMap<>();
		for (JsonObject u : group) counts.merge(str(transcript(u), "subject_id"), 1, Integer::sum);
		JsonArray backgrounds = new JsonArray();
		for (Map.Entry<String, Integer> e : counts.entrySet()) {
			JsonObject s = byId(subjects, "subject_id", e.getKey());
			JsonObject b = new JsonObject();
			b.addProperty("background_id", e.getKey());
			b.addProperty("background_name", s == null ? "未填写" : str(s, "subject_name"));
			b.addProperty("count", String.valueOf(e.getValue()));
			backgrounds.add(b);
		}
		r.add("background", backgrounds);
		r.addProperty("users", String.valueOf(group.size()));
		return of(r);
	}

	/** A score of the transcript; experience counts its leading number (e.g. "2年科研经历" is 2). */
	private float rankValue(JsonObject u, String item) {
		JsonObject t = u.has("transcript") ? u.getAsJsonObject("transcript") : new JsonObject();
		if (!item.equals("experience")) return number(str(t, item));
		Matcher m = LEADING_NUMBER.matcher(str(t, "experience"));
		return m.find() ? Float.parseFloat(m.group(1)) : 0;
	}

	private static String fmt(float v) {
		return v == Math.rint(v) ? String.valueOf((int) v) : String.format(java.util.Locale.ROOT, "%.2f", v).replaceAll("0$", "");
	}

	// ---- HTTP ----

	private void on(String path, Handler h) {
		routes.put(path, h);
	}

	private void exchange(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			if (path.startsWith("Public/") || path.startsWith("profile/")) {
				file(ex, path);
				return;
			}
			Map<String, String> form = new HashMap<>();
			parseForm(ex.getRequestURI().getRawQuery(), form);
			parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), form);
			String sid = "";
			String cookie = ex.getRequestHeaders().getFirst("Cookie");
			if (cookie != null) {
				for (String c : cookie.split(";")) {
					if (c.trim().startsWith("PHPSESSID=")) sid = c.trim().substring("PHPSESSID=".length());
				}
			}
			String[] seg = path.split("/");
			String key = seg.length >= 2 ? seg[0] + "/" + seg[1] : path;
			List<String> args = seg.length > 2 ? Arrays.asList(seg).subList(2, seg.length) : new ArrayList<>();
			String token = form.containsKey("token") ? form.get("token").trim() : "";
			Req q = new Req(form, args, token, sid);
			synchronized (this) {
				Handler old = oldRoutes.get(key);
				if (old != null) {
					oldApi(ex, old, q);
				} else if (!routes.containsKey(key)) {
					reply(ex, 404, 2002, "no such endpoint: " + path, new JsonArray());
				} else if (!token.isEmpty() && !tokens.containsKey(token)) {
					reply(ex, 200, 2025, "token expired", new JsonArray());
				} else {
					try {
						reply(ex, 200, 2000, "ok", routes.get(key).handle(q));
					} catch (Fail f) {
						reply(ex, 200, f.code, f.getMessage(), new JsonArray());
					}
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, 500, 2003, "server error: " + e, new JsonArray());
		} finally {
			ex.close();
		}
	}

	/** The old API answers with a bare array; an error is [{error, error_code, error_msg}]. */
	private void oldApi(HttpExchange ex, Handler h, Req q) throws IOException {
		JsonArray out;
		try {
			out = h.handle(q);
		} catch (Fail f) {
			JsonObject e = new JsonObject();
			e.addProperty("error", "1");
			e.addProperty("error_code", String.valueOf(f.code));
			e.addProperty("error_msg", f.getMessage());
			out = of(e);
		}
		send(ex, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
	}

	private void reply(HttpExchange ex, int status, int code, String msg, JsonArray data) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		o.addProperty("msg", msg);
		o.add("data", data);
		send(ex, status, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
	}

	private void file(HttpExchange ex, String path) throws IOException {
		File f = new File(filesDir, path).getCanonicalFile();
		if (!f.getPath().startsWith(filesDir.getCanonicalPath() + File.separator) || !f.isFile()) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		byte[] b = Files.readAllBytes(f.toPath());
		boolean png = b.length > 3 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G';
		send(ex, 200, png ? "image/png" : "image/jpeg", b);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(body);
		}
	}

	/** "a=1&b" gives a=1 and b="" (a null value is posted without "="). */
	private static void parseForm(String s, Map<String, String> form) {
		if (s == null || s.isEmpty()) return;
		for (String pair : s.split("&")) {
			if (pair.isEmpty()) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i), v = i < 0 ? "" : pair.substring(i + 1);
			form.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	// ---- JSON helpers ----

	private static String str(JsonObject o, String key) {
		return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
	}

	private static float number(String s) {
		try {
			return Float.parseFloat(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static void check(Pattern p, String value, int failCode) {
		if (!p.matcher(value).matches()) throw new Fail(failCode, "bad format: " + value);
	}

	private static List<JsonObject> list(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonElement e : a) l.add(e.getAsJsonObject());
		return l;
	}

	private static List<JsonObject> filter(JsonArray a, Predicate<JsonObject> p) {
		List<JsonObject> l = list(a);
		l.removeIf(p.negate());
		return l;
	}

	private static JsonObject byId(JsonArray a, String key, String id) {
		for (JsonObject o : list(a)) {
			if (str(o, key).equals(id)) return o;
		}
		return null;
	}

	/** The user whose key (e-mail, phone or nickname) equals value, ignoring case; null for "". */
	private JsonObject find(String key, String value) {
		if (value.isEmpty()) return null;
		for (JsonObject u : list(users)) {
			if (str(u, key).equalsIgnoreCase(value)) return u;
		}
		return null;
	}

	private static JsonArray of(JsonObject o) {
		JsonArray a = new JsonArray();
		a.add(o);
		return a;
	}

	private static JsonArray of(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		for (JsonObject o : l) a.add(o);
		return a;
	}

	private static JsonArray ok() {
		return new JsonArray();
	}

	private static String newId() {
		return UUID.randomUUID().toString().replace("-", "");
	}
}
