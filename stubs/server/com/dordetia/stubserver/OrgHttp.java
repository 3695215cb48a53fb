/*
 * Stand-in for the dispatch server: the "org" HTTP service (JDK HttpServer). Answers the app's
 * requests from the users file, the server's FTP folders and what terminals stored here.
 */
package com.dordetia.stubserver;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;

import com.google.gson.*;
import com.sun.net.httpserver.*;

class OrgHttp implements HttpHandler {
	private static final String[] TERMINAL_FIELDS = {"extension_num", "password", "port", "ip", "sys_version_num",
			"soft_version_num", "standby_server_config"};

	private final DispatchServer srv;
	private final HttpServer server;
	private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
	/** Local contacts per sip_account (localLinkman). */
	private final Map<String, List<JsonObject>> linkmen = new HashMap<>();
	private int nextLinkmanId = 1;
	/** Terminal records per equip_num (mobileTerminalConfig/report). */
	private final Map<String, JsonObject> terminals = new HashMap<>();
	/** Disaster clue reports (clueInfoAdd). */
	final List<Map<String, String>> clues = new ArrayList<>();
	/** Terminal state reports (reportTermInfo, envHeartReqort, guagouReport) per path and sender. */
	final Map<String, Map<String, List<Map<String, String>>>> reports = new HashMap<>();

	OrgHttp(DispatchServer srv, int port) throws IOException {
		this.srv = srv;
		server = HttpServer.create(new InetSocketAddress(DispatchServer.HOST, port), 0);
		server.createContext("/", this);
		server.start();
	}

	void stop() {
		server.stop(0);
	}

	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> p = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), p);
		parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
		String out;
		synchronized (srv) {
			try {
				out = answer(ex.getRequestURI().getPath(), p);
			} catch (Exception e) {
				out = "server error: " + e;
			}
		}
		byte[] b = (out == null ? "not found" : out).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain;charset=utf-8");
		ex.sendResponseHeaders(out == null ? 404 : 200, b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	private static void parse(String form, Map<String, String> p) {
		for (String kv : form == null ? new String[0] : form.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) {
				p.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
			}
		}
	}

	private String answer(String path, Map<String, String> p) {
		switch (path) {
		case "/cmt/otherDevice/deplist":
			return deplist(p.get("sipNumber"), p.get("sipPassword"));
		case "/smallApps/terminalVersion/getSos":
			return bean(!srv.sos.isEmpty(), srv.sos);
		case "/smallApps/terminalVersion/getSoftware":
			return newest(p.get("sipAccount"), "/data/var/apk", ".apk");
		case "/smallApps/terminalVersion/getSystem":
			return newest(p.get("sipAccount"), "/opt/pic/TermVersion", ".zip");
		case "/smallApps/terminalVersion/getConfigure":
			return newest(p.get("sipAccount"), "/opt/pic/TermConfigFile", ".txt");
		case "/smallApps/generator/localLinkman/find":
			return bean(true, linkmen.getOrDefault(p.get("sip_account"), new ArrayList<>()));
		case "/smallApps/generator/localLinkman/add":
			return linkmanAdd(p);
		case "/smallApps/generator/localLinkman/edit":
		case "/smallApps/generator/localLinkman/del":
			return linkmanChange(p, path.endsWith("del"));
		case "/cmt/otherDevice/ptt/add":
		case "/cmt/otherDevice/ptt/modify":
			return groupSave(p, path.endsWith("add"));
		case "/cmt/otherDevice/ptt/delete":
			return groupDelete(p);
		case "/cmt/otherDevice/upExtension":
			return changePassword(p);
		case "/cmt/user/sichuan/clueInfoAdd":
			if (!srv.accounts.containsKey(p.get("sip"))) {
				return failure("unknown sip account");
			}
			clues.add(p);
			return bean(true, null);
		case "/smallApps/reportTermInfo":
		case "/smallApps/envHeartReqort":
			if (!srv.accounts.containsKey(p.get("sip"))) {
				return failure("unknown sip account");
			}
			return report(path, p.get("sip"), p);
		case "/smallApps/guagouReport":
			return report(path, p.get("id"), p);
		case "/cmt/userapi/apkVersion":
			String apk = null;
			for (String account : srv.accounts.keySet()) {
				String name = newestName(account, "/data/var/apk", ".apk");
				apk = name != null && (apk == null || name.compareTo(apk) > 0) ? name : apk;
			}
			return gson.toJson(apk == null ? "" : apk.substring(0, apk.length() - ".apk".length()));
		case "/UserCenter/safePreach/safePreachList":
			List<Map<String, String>> list = new ArrayList<>();
			srv.notices.forEach(n -> list.add(Collections.singletonMap("content", n)));
			return bean(true, list);
		case "/mobileTerminalConfig/mobileTerminalConfig/report":
			return terminalReport(p);
		case "/api/userapi/queryData":
			JsonObject d = new JsonObject();
			d.addProperty("dataJson", srv.data.getOrDefault(p.get("dataName"), ""));
			d.addProperty("serverTime", String.valueOf(System.currentTimeMillis()));
			return gson.toJson(d);
		case "/api/userapi/gps":
			JsonArray locs = new JsonArray();
			for (String n : p.getOrDefault("sipnum", "").split(",")) {
				if (srv.positions.containsKey(n)) {
					locs.add(srv.positions.get(n));
				}
			}
			return gson.toJson(locs);
		default:
			return null;
		}
	}

	private String bean(boolean success, Object data) {
		JsonObject o = new JsonObject();
		o.addProperty("success", success);
		o.add("data", gson.toJsonTree(data));
		return gson.toJson(o);
	}

	private String failure(String message) {
		JsonObject o = new JsonObject();
		o.addProperty("success", false);
		o.addProperty("failureMessage", message);
		return gson.toJson(o);
	}

	/**
	 * Department tree of all accounts, handed over as a JSON array holding the tree as one string
	 * (the app cuts two characters off each end and drops the backslashes).
	 */
	private String deplist(String num, String password) {
		DispatchServer.Account me = srv.accounts.get(num);
		if (me == null || !me.password.equals(password)) {
			return "[]";
		}
		Map<String, JsonArray> depts = new LinkedHashMap<>();
		for (DispatchServer.Account a : srv.accounts.values()) {
			JsonObject u = new JsonObject();
			u.addProperty("deptId", "u" + a.number);
			u.addProperty("deptName", a.name);
			u.addProperty("sipAccount", a.number);
			u.addProperty("lvl", 1);
			if (a.office != null) {
				u.addProperty("officePhone", a.office);
			}
			depts.computeIfAbsent(a.dept, k -> new JsonArray()).add(u);
		}
		JsonArray children = new JsonArray();
		int i = 1;
		for (Map.Entry<String, JsonArray> e : depts.entrySet()) {
			children.add(dept("d" + i++, e.getKey(), e.getValue()));
		}
		JsonArray wrap = new JsonArray();
		wrap.add(gson.toJson(dept("d0", "All", children))); // "0" is the app's "no parent" id
		return gson.toJson(wrap);
	}

	private static JsonObject dept(String id, String name, JsonArray children) {
		JsonObject d = new JsonObject();
		d.addProperty("deptId", id);
		d.addProperty("deptName", name);
		d.add("children", children);
		return d;
	}

	/** Newest file (by name) of a type in the account's FTP folder, as "&lt;folder&gt;/&lt;name&gt;". */
	private String newest(String account, String dir, String ext) {
		String best = newestName(account, dir, ext);
		return best == null ? bean(false, "") : bean(true, dir + "/" + best);
	}

	private String newestName(String account, String dir, String ext) {
		String best = null;
		File[] files = srv.accounts.containsKey(account) ? new File(srv.home(account), dir).listFiles() : null;
		for (File f : files == null ? new File[0] : files) {
			if (f.getName().endsWith(ext) && (best == null || f.getName().compareTo(best) > 0)) {
				best = f.getName();
			}
		}
		return best;
	}

	private String report(String path, String sender, Map<String, String> p) {
		if (sender == null || sender.isEmpty()) {
			return failure("parameter error");
		}
		reports.computeIfAbsent(path, k -> new HashMap<>()).computeIfAbsent(sender, k -> new ArrayList<>()).add(p);
		return bean(true, null);
	}

	private String linkmanAdd(Map<String, String> p) {
		String owner = p.get("sip_account");
		if (owner == null || p.get("num") == null) {
			return failure("parameter error");
		}
		JsonObject c = new JsonObject();
		c.addProperty("id", nextLinkmanId++);
		c.addProperty("sip_account", owner);
		linkmanFields(c, p);
		linkmen.computeIfAbsent(owner, k -> new ArrayList<>()).add(c);
		return bean(true, c.get("id").getAsString());
	}

	private String linkmanChange(Map<String, String> p, boolean delete) {
		for (List<JsonObject> list : linkmen.values()) {
			for (JsonObject c : list) {
				if (c.get("id").getAsString().equals(p.get("id"))) {
					if (delete) {
						list.remove(c);
					} else {
						linkmanFields(c, p);
					}
					return bean(true, p.get("id"));
				}
			}
		}
		return failure("no such contact");
	}

	private static void linkmanFields(JsonObject c, Map<String, String> p) {
		for (String k : new String[] {"name", "num", "dept_name", "job", "remark"}) {
			if (p.containsKey(k)) {
				c.addProperty(k, p.get(k));
			}
		}
	}

	/** tmp_ groups made by terminals; the reply is read by substring ("success", "failed ... exist"). */
	private String groupSave(Map<String, String> p, boolean add) {
		String name = p.get("name"), members = p.get("members");
		if (name == null || members == null || name.isEmpty()) {
			return "parameter error";
		}
		DispatchServer.Group g;
		if (add) {
			int number = 8000;
			for (DispatchServer.Group o : srv.groups.values()) {
				if (o.name.equals(name)) {
					return "failed: group already exist";
				}
				number = o.number.matches("\\d{1,9}") ? Math.max(number, Integer.parseInt(o.number)) : number;
			}
			g = new DispatchServer.Group();
			g.number = String.valueOf(number + 1);
			g.creator = p.get("dpttAdmin");
			srv.groups.put(g.number, g);
		} else {
			g = srv.groups.get(p.get("number"));
			if (g == null || g.creator == null) {
				return "failed: group does not exist";
			}
		}
		g.name = name;
		g.members.clear();
		for (String m : members.split(",")) {
			if (!m.trim().isEmpty()) {
				g.members.add(m.trim());
			}
		}
		return bean(true, g.number);
	}

	private String groupDelete(Map<String, String> p) {
		DispatchServer.Group g = srv.groups.get(p.get("parentPttNumber"));
		if (g == null) {
			return "failed: group does not exist";
		}
		if (g.creator == null) {
			return "no permission";
		}
		if (!g.creator.equals(p.get("dpttAdmin"))) {
			return "no delete permission to delete others";
		}
		srv.groups.remove(g.number); // a session already up runs on until its members leave
		return bean(true, g.number);
	}

	private String changePassword(Map<String, String> p) {
		DispatchServer.Account a = srv.accounts.get(p.get("sipNumber"));
		String pw = p.get("newPassword");
		if (a == null || !a.password.equals(p.get("password"))) {
			return failure("wrong account or password");
		}
		if (pw == null || pw.isEmpty()) {
			return failure("empty new password");
		}
		a.password = pw;
		return bean(true, null);
	}

	/** Keeps what a terminal reports about itself and hands the record back. */
	private String terminalReport(Map<String, String> p) {
		String equip = p.get("equip_num");
		if (equip == null || equip.isEmpty()) {
			return failure("parameter error");
		}
		JsonObject t = terminals.computeIfAbsent(equip, k -> new JsonObject());
		t.addProperty("equip_num", equip);
		if ("clear".equals(p.get("reportStatus"))) {
			for (String k : Arrays.asList("extension_num", "password", "port", "ip", "standby_server_config")) {
				t.remove(k);
			}
		}
		for (String k : TERMINAL_FIELDS) {
			if (p.containsKey(k)) {
				t.addProperty(k, p.get(k));
			}
		}
		t.addProperty("report_time", System.currentTimeMillis());
		return bean(true, (JsonElement) t);
	}
}
