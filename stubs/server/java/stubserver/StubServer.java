// Stands in for the app's server, which can't be had here: the JSON API of shared/server-api.md,
// its state in memory, its first rows read from stubs/server/seed.json, uploaded files served back.
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer implements HttpHandler {

	public final JSONArray users = new JSONArray(), cases = new JSONArray(), feedback = new JSONArray(),
			collectors = new JSONArray(), infos = new JSONArray(), messages = new JSONArray(),
			prices = new JSONArray(), enterprises = new JSONArray(), carousel = new JSONArray();
	public final Map<String, List<String>> caseFiles = new LinkedHashMap<String, List<String>>();
	public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

	private final Map<String, String> codes = new HashMap<String, String>(), mails = new HashMap<String, String>();
	private final Set<String> resetMails = new HashSet<String>();
	private final JSONObject version;
	private final HttpServer server;
	private final Random random = new Random();
	private int ids, caseSeq, fileSeq;

	record Part(String name, String file, byte[] data) {
	}

	public StubServer(int port) throws IOException {
		JSONObject seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get("stubs/server/seed.json")), StandardCharsets.UTF_8));
		enterprises.addAll(seed.getJSONArray("enterprises"));
		infos.addAll(seed.getJSONArray("infos"));
		messages.addAll(seed.getJSONArray("messages"));
		carousel.addAll(seed.getJSONArray("carousel"));
		prices.addAll(seed.getJSONArray("prices"));
		cases.addAll(seed.getJSONArray("cases"));
		version = seed.getJSONObject("version");
		for (Object c : cases) {
			caseFiles.put(((JSONObject) c).getString("unid"), new ArrayList<String>());
		}
		File[] shipped = new File("stubs/server/files").listFiles();
		if (shipped != null) {
			for (File f : shipped) {
				files.put(f.getName(), Files.readAllBytes(f.toPath()));
			}
		}
		caseSeq = cases.size();
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this);
	}

	public void start() {
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public static void main(String[] args) throws Exception {
		StubServer s = new StubServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		s.start();
		System.out.println("服务器替身已启动: " + s.url());
		Thread.currentThread().join();
	}

	public synchronized String lastCode(String phone, String useType) {
		return codes.get(phone + "/" + useType);
	}

	public synchronized String lastMail(String email) {
		return mails.get(email);
	}

	public synchronized JSONObject addUser(String username, String plainPassword, String phone, String email) {
		return view(newUser(username, username, md5(plainPassword), phone, email, "男", ""));
	}

	public synchronized JSONObject findCase(String recordViewNo) {
		for (Object o : cases) {
			if (((JSONObject) o).getJSONObject("baseInfo").getString("recordViewNo").equals(recordViewNo)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	public synchronized void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		try {
			if (path.startsWith("/files/")) {
				String name = path.substring(7);
				byte[] b = files.get(name);
				String type = name.endsWith(".png") ? "image/png" : name.endsWith(".jpg") ? "image/jpeg"
						: name.endsWith(".apk") ? "application/vnd.android.package-archive" : "application/octet-stream";
				send(ex, b == null ? 404 : 200, type, b == null ? "文件不存在".getBytes(StandardCharsets.UTF_8) : b);
			} else if (path.startsWith("/page/")) {
				JSONObject info = byKey(infos, "id", path.substring(6));
				String html = info == null ? "<p>页面不存在</p>" : "<h3>" + info.getString("title") + "</h3><p>"
						+ info.getString("author") + " " + info.getString("createtime") + "</p><div>" + info.getString("content") + "</div>";
				send(ex, info == null ? 404 : 200, "text/html;charset=UTF-8",
						("<html><head><meta charset=\"utf-8\"></head><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
			} else {
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				JSONObject answer;
				if (type != null && type.startsWith("multipart/")) {
					answer = upload(path, query(ex.getRequestURI().getRawQuery()), multipart(body, type));
				} else {
					JSONObject q = body.length == 0 ? null : JSON.parseObject(new String(body, StandardCharsets.UTF_8));
					answer = api(path, q == null ? new JSONObject() : q);
				}
				send(ex, answer == null ? 404 : 200, "application/json;charset=UTF-8",
						JSON.toJSONString(answer == null ? fail("接口不存在") : answer).getBytes(StandardCharsets.UTF_8));
			}
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=UTF-8", JSON.toJSONString(fail("服务器内部错误")).getBytes(StandardCharsets.UTF_8));
		}
	}

	private JSONObject api(String path, JSONObject q) {
		JSONObject p = q.getJSONObject("apiParams") == null ? new JSONObject() : q.getJSONObject("apiParams");
		JSONObject u;
		switch (path) {
		case "/api/app/login":
			String name = str(q, "username");
			for (Object o : users) {
				u = (JSONObject) o;
				if (name.length() > 0 && (name.equals(u.getString("username")) || name.equals(u.getString("phone"))
						|| name.equals(u.getString("email"))) && str(q, "password").equals(u.getString("password"))) {
					return ok("登录成功", view(u));
				}
			}
			return fail("用户名或密码错误");
		case "/api/app/user/add":
			if (byKey(users, "username", str(q, "username")) != null) {
				return fail("用户名已存在");
			}
			if (str(q, "email").length() > 0 && byKey(users, "email", str(q, "email")) != null) {
				return fail("该邮箱已注册");
			}
			return ok("注册成功", view(newUser(str(q, "username"), str(q, "nickname"), str(q, "password"),
					str(q, "telephone"), str(q, "email"), str(q, "sex"), str(q, "headimage"))));
		case "/api/app/user/detail":
			u = byKey(users, "userid", str(q, "userid"));
			return u == null ? fail("用户不存在") : ok("获取成功", view(u));
		case "/api/app/user/update":
			u = byKey(users, "userid", str(q, "userid"));
			if (u == null) {
				return fail("用户不存在");
			}
			for (String k : new String[] { "nickname", "phone", "sex", "headimage" }) {
				if (q.containsKey(k)) {
					u.put(k, str(q, k));
				}
			}
			return ok("修改成功", view(u));
		case "/api/app/password":
			u = byKey(users, "userid", str(q, "userid"));
			if (u == null || !u.getString("password").equals(str(q, "oldpassword"))) {
				return fail("原密码错误");
			}
			u.put("password", str(q, "newpassword"));
			return ok("密码修改成功", null);
		case "/api/app/password/forget":
			String email = str(q, "email");
			u = email.length() == 0 ? null : byKey(users, "email", email);
			if (u == null) {
				return fail("该邮箱未注册");
			}
			resetMails.add(email);
			print(email, "尊敬的" + u.getString("nickname") + "：您正在找回密码，请回到应用中设置新密码。如非本人操作，请忽略本邮件。", mails);
			return ok("验证邮件已发送，请查收", null);
		case "/api/app/password/changebycode":
			u = byKey(users, "email", str(q, "email"));
			if (u == null || !resetMails.remove(str(q, "email"))) {
				return fail("请先验证邮箱");
			}
			u.put("password", str(q, "newpassword"));
			return ok("密码重置成功", null);
		case "/api/two/base/account/check":
			return byKey(users, "phone", str(p, "value")) != null ? ok("该手机号已注册", null) : answer(2, "该手机号可以注册", null);
		case "/api/two/base/sendMsg":
			if (str(p, "toUser").length() == 0) {
				return fail("手机号不能为空");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(str(p, "toUser") + "/" + str(p, "useType"), code);
			print(str(p, "toUser"), "您的验证码是" + code + "，请勿泄露给他人。", null);
			return ok("验证码已发送", null);
		case "/api/two/base/quickRegister":
			String phone = str(p, "phone");
			if (phone.length() == 0 || !str(p, "checkCode").equals(codes.get(phone + "/01"))) {
				return fail("验证码错误");
			}
			if (byKey(users, "phone", phone) != null || byKey(users, "username", phone) != null) {
				return fail("该手机号已注册");
			}
			return ok("注册成功", view(newUser(phone, phone, str(p, "password"), phone, "", "", "")));
		case "/api/two/base/password/forget/change":
			if (str(p, "value").length() == 0 || !str(p, "checkcode").equals(codes.get(str(p, "value") + "/03"))) {
				return fail("验证码错误");
			}
			u = byKey(users, "phone", str(p, "value"));
			if (u == null) {
				return fail("该手机号未注册");
			}
			u.put("password", str(p, "newpassword"));
			return ok("密码修改成功", null);
		case "/api/two/base/list":
			return list(str(q, "tableName"), p);
		case "/api/two/base/add":
			if (!"app_collector".equals(str(q, "tableName"))) {
				return fail("不支持的数据表");
			}
			if (str(p, "name").length() == 0 || str(p, "phone").length() == 0 || str(p, "cardId").length() == 0) {
				return fail("请填写完整的申请信息");
			}
			JSONObject row = row("id", ++ids + "", "userId", str(q, "userId"), "name", str(p, "name"), "phone", str(p, "phone"),
					"cardId", str(p, "cardId"), "createtime", now("yyyy-MM-dd HH:mm:ss"));
			collectors.add(row);
			return ok("申请已提交，请等待审核", row);
		case "/api/app/carousel/list":
			JSONArray banners = new JSONArray();
			for (Object o : carousel) {
				JSONObject c = (JSONObject) o;
				banners.add(row("url", url() + "/files/" + c.getString("image"), "linkUrl", abs(c.getString("linkUrl")), "title", c.getString("title")));
			}
			return ok("获取成功", banners);
		case "/api/case/add":
			return addCase(q);
		case "/api/case/detail":
			JSONObject c = byKey(cases, "unid", str(q, "unid"));
			return c == null ? fail("案件不存在") : ok("获取成功", c);
		case "/api/user/mycase":
			return myCases(q);
		case "/api/case/typical/list":
			List<Object> typical = new ArrayList<Object>();
			for (Object o : cases) {
				c = (JSONObject) o;
				if ("1".equals(c.getJSONObject("baseInfo").getString("recordPublishFlag"))
						&& str(c.getJSONObject("byReportPerson"), "byreportPersonName").contains(str(q, "byreportPersonName"))) {
					typical.add(caseRow(c));
				}
			}
			return ok("查询成功", page(typical, q, 10));
		case "/api/enterprise/list":
			List<Object> found = new ArrayList<Object>();
			for (Object o : enterprises) {
				if (str((JSONObject) o, "name").contains(str(q, "name"))) {
					found.add(o);
				}
			}
			return ok("查询成功", page(found, q, 10));
		case "/api/enterprise/detail":
			JSONObject e = byKey(enterprises, "id", str(q, "id"));
			if (e == null) {
				return fail("企业不存在");
			}
			JSONArray records = new JSONArray();
			for (Object o : cases) {
				c = (JSONObject) o;
				if (e.getString("name").equals(str(c.getJSONObject("byReportPerson"), "byreportPersonName"))) {
					records.add(row("unid", c.getString("unid"), "type", str(c.getJSONObject("baseInfo"), "recordType"), "status", c.getString("status"),
							"flowName", c.getString("status"), "byreportPersonName", str(c.getJSONObject("byReportPerson"), "byreportPersonName"),
							"recordContents", str(c.getJSONObject("byReportPerson"), "recordContents")));
				}
			}
			return ok("获取成功", row("enterprise", e, "recordlist", records));
		case "/api/app/feedback/add":
			if (str(q, "content").trim().length() == 0) {
				return fail("反馈内容不能为空");
			}
			JSONObject fb = row("id", ++ids + "", "userid", str(q, "userid"), "phone", str(q, "phone"), "content", str(q, "content"),
					"createtime", now("yyyy-MM-dd HH:mm:ss"));
			feedback.add(fb);
			return ok("感谢您的反馈", fb);
		case "/api/base/app/version":
			return ok("获取成功", row("version", version.getString("version"), "url", url() + "/files/" + version.getString("file")));
		default:
			return null;
		}
	}

	/** /api/two/base/list: each apiParams field but the paging ones filters the rows that have it. */
	private JSONObject list(String table, JSONObject p) {
		JSONArray rows = "app_msg_push".equals(table) ? messages : "info_content".equals(table) ? infos : "price_daily".equals(table) ? prices : null;
		if (rows == null) {
			return fail("不支持的数据表");
		}
		List<Object> found = new ArrayList<Object>();
		for (Object o : rows) {
			JSONObject r = (JSONObject) o;
			boolean keep = true;
			for (String k : p.keySet()) {
				if (Arrays.asList("listType", "pageIndex", "pageSize").contains(k)) {
					continue;
				}
				for (String f : r.keySet()) {
					if (f.equalsIgnoreCase(k)) {
						String have = String.valueOf(r.get(f)), want = str(p, k);
						keep &= f.equals("name") || f.equals("title") ? have.contains(want) : have.equals(want);
					}
				}
			}
			if (keep) {
				JSONObject copy = r.clone();
				if (copy.containsKey("url")) {
					copy.put("url", abs(copy.getString("url")));
				}
				found.add(copy);
			}
		}
		Collections.sort(found, (a, b) -> str((JSONObject) b, "createtime").compareTo(str((JSONObject) a, "createtime")));
		return ok("查询成功", page(found, p, 10));
	}

	private JSONObject addCase(JSONObject q) {
		JSONObject base = q.getJSONObject("baseInfo"), reporter = q.getJSONObject("reportPerson"), reported = q.getJSONObject("byReportPerson");
		if (base == null || reporter == null || reported == null) {
			return fail("举报信息不完整");
		}
		String no;
		do {
			no = now("yyyyMMdd") + String.format("%04d", ++caseSeq);
		} while (findCase(no) != null);
		base.put("recordViewNo", no);
		base.put("recordReceiveTime", now("yyyy-MM-dd HH:mm:ss"));
		base.put("recordPublishFlag", "0");
		JSONObject result = row("handleState", "0", "handleResult", "", "replyContents", "");
		for (String k : new String[] { "DrawbackAmount", "ConfiscateAmount", "TransferAmount", "BackPersonNum", "InvestigateType", "ViolationType" }) {
			result.put("extend" + k, "");
		}
		String unid = UUID.randomUUID().toString().replace("-", "");
		JSONObject c = row("unid", unid, "status", "待受理", "baseInfo", base, "reportPerson", reporter, "byReportPerson", reported, "handleResult", result);
		cases.add(c);
		caseFiles.put(unid, new ArrayList<String>());
		return ok("举报提交成功", c);
	}

	private JSONObject myCases(JSONObject q) {
		List<Object> found = new ArrayList<Object>();
		if (q.containsKey("recordViewNo")) {
			JSONObject c = findCase(str(q, "recordViewNo"));
			if (c != null) {
				found.add(caseRow(c));
			}
		} else {
			String user = str(q, "userid");
			for (int i = cases.size() - 1; i >= 0; i--) {
				JSONObject c = cases.getJSONObject(i);
				if (user.length() > 0 && user.equals(str(c.getJSONObject("reportPerson"), "reportUserID"))) {
					found.add(caseRow(c));
				}
			}
		}
		JSONObject answer = ok("查询成功", page(found, row("pageIndex", q.get("pageIndex")), 10));
		answer.put("page", row("total", found.size()));
		return answer;
	}

	private JSONObject upload(String path, Map<String, String> query, List<Part> parts) {
		if (path.equals("/api/case/flow/evidence/submit")) {
			List<String> kept = caseFiles.get(query.get("recordid"));
			if (byKey(cases, "unid", query.get("recordid")) == null || kept == null) {
				return fail("案件不存在");
			}
			JSONArray stored = new JSONArray();
			for (Part part : parts) {
				if (part.file() != null) {
					String name = store(part);
					kept.add(name);
					stored.add(url() + "/files/" + name);
				}
			}
			return ok("证据上传成功", stored);
		}
		if (path.equals("/api/base/fileupload")) {
			for (Part part : parts) {
				if (part.file() != null && part.name().equals("file")) {
					return ok("上传成功", row("fjlj", url() + "/files/" + store(part)));
				}
			}
			return fail("没有收到文件");
		}
		return null;
	}

	private String store(Part part) {
		String name = ++fileSeq + "_" + part.file().replaceAll("[^A-Za-z0-9._-]", "_");
		files.put(name, part.data());
		return name;
	}

	private static List<Part> multipart(byte[] body, String type) {
		String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].replace("\"", "").trim();
		byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1), blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		List<Part> parts = new ArrayList<Part>();
		int at = indexOf(body, sep, 0);
		while (at >= 0 && at + sep.length + 1 < body.length && body[at + sep.length] != '-') {
			int next = indexOf(body, sep, at + sep.length), head = indexOf(body, blank, at);
			if (next < 0 || head < 0 || head > next) {
				break;
			}
			String h = new String(body, at + sep.length, head - at - sep.length, StandardCharsets.UTF_8);
			parts.add(new Part(attr(h, "name"), attr(h, "filename"), Arrays.copyOfRange(body, head + 4, next - 2)));
			at = next;
		}
		return parts;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer: for (int i = from; i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	private static Map<String, String> query(String raw) {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		return q;
	}

	private JSONObject newUser(String username, String nickname, String password, String phone, String email, String sex, String head) {
		JSONObject u = row("userid", ++ids + "", "username", username, "nickname", nickname, "phone", phone, "email", email,
				"cardId", "", "sex", sex, "headimage", head, "type", "1", "password", password);
		users.add(u);
		return u;
	}

	private static JSONObject view(JSONObject user) {
		JSONObject v = user.clone();
		v.remove("password");
		return v;
	}

	private static JSONObject caseRow(JSONObject c) {
		JSONObject base = c.getJSONObject("baseInfo"), reported = c.getJSONObject("byReportPerson");
		return row("unid", c.getString("unid"), "recordViewNo", base.getString("recordViewNo"), "status", c.getString("status"),
				"byreportPersonName", str(reported, "byreportPersonName"), "recordContents", str(reported, "recordContents"),
				"recordReceiveTime", base.getString("recordReceiveTime"));
	}

	private static JSONArray page(List<Object> rows, JSONObject q, int size) {
		int n = num(q.get("pageSize"), size), i = Math.max(num(q.get("pageIndex"), 1), 1);
		n = n > 0 ? n : size;
		JSONArray out = new JSONArray();
		for (int k = (i - 1) * n; k < Math.min(rows.size(), i * n); k++) {
			out.add(rows.get(k));
		}
		return out;
	}

	private static int num(Object v, int def) {
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	private static JSONObject byKey(JSONArray rows, String key, String value) {
		for (Object o : rows) {
			if (value != null && value.equals(str((JSONObject) o, key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static String str(JSONObject o, String key) {
		return o == null || o.get(key) == null ? "" : String.valueOf(o.get(key));
	}

	private static JSONObject row(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private String abs(String s) {
		return s != null && s.startsWith("/") ? url() + s : s;
	}

	/** Prints what the real server would send by SMS or mail; a mail is kept for lastMail. */
	private static void print(String to, String text, Map<String, String> box) {
		if (box != null) {
			box.put(to, text);
		}
		System.out.println("[发往 " + to + "] " + text);
	}

	private static JSONObject answer(int status, String msg, Object data) {
		JSONObject o = row("status", status, "msg", msg);
		if (data != null) {
			o.put("data", data);
		}
		return o;
	}

	private static JSONObject ok(String msg, Object data) {
		return answer(1, msg, data);
	}

	private static JSONObject fail(String msg) {
		return answer(0, msg, null);
	}

	private static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	private static String md5(String text) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : java.security.MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
