/*
 * Stand-in for the dispatch server the app talks to (SIP registrar and PTT on UDP, the "org" HTTP
 * service, FTP and the Asterisk manager port), bound to 127.0.0.1.
 * This file: the users file, the state shared by the parts, the FTP server with one home folder
 * per account, start/stop for tests and the command line entry.
 */
package com.dordetia.stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.*;

import com.google.gson.JsonObject;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.*;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.UsernamePasswordAuthentication;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.ConcurrentLoginPermission;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Users file, one entry a line ('#' starts a comment):
 * <pre>
 * account &lt;number&gt; &lt;password&gt; &lt;name&gt; &lt;department (rest of line)&gt;
 * group &lt;number&gt; &lt;name&gt; &lt;member,member,...&gt;
 * default &lt;account&gt; &lt;group number&gt;
 * office &lt;account&gt; &lt;number&gt;    the account's office phone, its officePhone in the department list
 * ami &lt;user&gt; &lt;secret&gt;       Asterisk manager login
 * sos &lt;number&gt;              number handed out by getSos
 * notice &lt;text&gt;             safety notice listed by safePreachList
 * data &lt;name&gt; &lt;value&gt;       data handed out by /api/userapi/queryData (e.g. gpsChaFen, GPS differential data)
 * </pre>
 * Ports given as 0 leave that part off. All state lives in memory; the parts lock on this object.
 */
public class DispatchServer {
	static final String HOST = "127.0.0.1";
	/** Remote folders the app uses, made in every account's FTP home. */
	static final String[] FTP_DIRS = {"sichuanData", "opt/pic/TermVersion", "opt/pic/TermConfigFile", "cma_logs",
			"data/var/apk", "uploadfiles/soundEf", "downloadfiles/TinyEnvironment"};

	static class Account {
		String number, password, name, dept, office;
	}

	static class Group {
		String number, name, creator; // creator is set only for groups made over HTTP (tmp_ groups)
		List<String> members = new ArrayList<>();
	}

	final Map<String, Account> accounts = new LinkedHashMap<>();
	final Map<String, Group> groups = new LinkedHashMap<>();
	final Map<String, String> defaults = new HashMap<>();
	final Map<String, String> amiUsers = new HashMap<>();
	/** Asterisk database, "family/key" -> value (DBPut/DBDel); nightserver/&lt;user&gt; forwards calls. */
	final Map<String, String> astDb = new HashMap<>();
	final List<String> notices = new ArrayList<>();
	final Map<String, String> data = new HashMap<>();
	/** Last "$51{...}" GPS report per number, as /api/userapi/gps lists it. */
	final Map<String, JsonObject> positions = new HashMap<>();
	String sos = "";
	final File ftpRoot;

	SipPart sip;
	OrgHttp http;
	AmiPort ami;
	FtpServer ftp;

	DispatchServer(File usersFile, File ftpRoot) throws IOException {
		this.ftpRoot = ftpRoot;
		for (String raw : Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8)) {
			String line = raw.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] f = line.split("\\s+", 5);
			String rest = line.substring(f[0].length()).trim();
			switch (f[0]) {
			case "account":
				Account a = new Account();
				a.number = f[1];
				a.password = f[2];
				a.name = f[3];
				a.dept = f.length > 4 ? f[4] : "";
				accounts.put(a.number, a);
				break;
			case "group":
				Group g = new Group();
				g.number = f[1];
				g.name = f[2];
				if (f.length > 3) {
					g.members.addAll(Arrays.asList(f[3].split(",")));
				}
				groups.put(g.number, g);
				break;
			case "default":
				defaults.put(f[1], f[2]);
				break;
			case "office":
				accounts.get(f[1]).office = f[2];
				break;
			case "ami":
				amiUsers.put(f[1], f[2]);
				break;
			case "sos":
				sos = rest;
				break;
			case "notice":
				notices.add(rest);
				break;
			case "data":
				data.put(f[1], rest.substring(f[1].length()).trim());
				break;
			default:
				throw new IOException("users file: unknown entry: " + line);
			}
		}
	}

	/** Starts every part whose port is not 0. */
	public static DispatchServer start(File usersFile, int sipPort, int httpPort, int ftpPort, int amiPort,
			File ftpRoot) throws Exception {
		DispatchServer s = new DispatchServer(usersFile, ftpRoot);
		try {
			if (sipPort != 0) {
				s.sip = new SipPart(s, sipPort);
			}
			if (httpPort != 0) {
				s.http = new OrgHttp(s, httpPort);
			}
			if (amiPort != 0) {
				s.ami = new AmiPort(s, amiPort);
			}
			if (ftpPort != 0) {
				s.startFtp(ftpPort);
			}
		} catch (Exception e) {
			s.stop();
			throw e;
		}
		return s;
	}

	/** Not synchronized: a part stopping waits for its handlers, which lock this object. */
	public void stop() {
		if (sip != null) {
			sip.stop();
		}
		if (http != null) {
			http.stop();
		}
		if (ami != null) {
			ami.stop();
		}
		if (ftp != null) {
			ftp.stop();
		}
	}

	/** True while the number holds a SIP binding. */
	public synchronized boolean isRegistered(String number) {
		return sip != null && sip.binding(number) != null;
	}

	/** Number holding the floor in the group's session, or null. */
	public synchronized String talker(String groupNumber) {
		return sip == null ? null : sip.talker(groupNumber);
	}

	/** Disaster reports received by /cmt/user/sichuan/clueInfoAdd (form fields as sent). */
	public synchronized List<Map<String, String>> clueReports() {
		return http == null ? new ArrayList<>() : new ArrayList<>(http.clues);
	}

	/** What a terminal posted to a report path (e.g. "/smallApps/envHeartReqort"), oldest first. */
	public synchronized List<Map<String, String>> reports(String path, String sender) {
		return http == null ? new ArrayList<>()
				: new ArrayList<>(http.reports.getOrDefault(path, new HashMap<>()).getOrDefault(sender, new ArrayList<>()));
	}

	File home(String account) {
		return new File(ftpRoot, account);
	}

	/** A file sent with "$$f{name;...}" goes from the sender's /opt/pic to the receiver's. */
	void copyPic(String from, String to, String name) {
		File src = new File(home(from), "opt/pic/" + name);
		if (accounts.containsKey(to) && src.isFile()) {
			try {
				Files.copy(src.toPath(), new File(home(to), "opt/pic/" + name).toPath(),
						StandardCopyOption.REPLACE_EXISTING);
			} catch (IOException e) {
				System.err.println("stub server: copy " + name + ": " + e);
			}
		}
	}

	private void startFtp(int port) throws Exception {
		for (String n : accounts.keySet()) {
			for (String d : FTP_DIRS) {
				new File(home(n), d).mkdirs();
			}
			new File(home(n), "downloadfiles/TinyEnvironment/" + n).mkdirs();
		}
		FtpServerFactory sf = new FtpServerFactory();
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress(HOST);
		lf.setPort(port);
		sf.addListener("default", lf.createListener());
		sf.setUserManager(new Users());
		ftp = sf.createServer();
		ftp.start();
	}

	/** FTP logins are the SIP accounts (current passwords), each kept in its own home folder. */
	private class Users implements UserManager {
		public User getUserByName(String name) {
			synchronized (DispatchServer.this) {
				Account a = accounts.get(name);
				if (a == null) {
					return null;
				}
				BaseUser u = new BaseUser();
				u.setName(a.number);
				u.setPassword(a.password);
				u.setHomeDirectory(home(a.number).getAbsolutePath());
				List<Authority> auth = new ArrayList<>();
				auth.add(new WritePermission());
				auth.add(new ConcurrentLoginPermission(0, 0));
				u.setAuthorities(auth);
				return u;
			}
		}

		public User authenticate(Authentication auth) throws AuthenticationFailedException {
			if (auth instanceof UsernamePasswordAuthentication) {
				UsernamePasswordAuthentication up = (UsernamePasswordAuthentication) auth;
				User u = getUserByName(up.getUsername());
				if (u != null && u.getPassword().equals(up.getPassword())) {
					return u;
				}
			}
			throw new AuthenticationFailedException("bad login");
		}

		public String[] getAllUserNames() {
			synchronized (DispatchServer.this) {
				return accounts.keySet().toArray(new String[0]);
			}
		}

		public boolean doesExist(String name) {
			return getUserByName(name) != null;
		}

		public void delete(String name) {}

		public void save(User user) {}

		public String getAdminName() {
			return "";
		}

		public boolean isAdmin(String name) {
			return false;
		}
	}

	/** Usage: DispatchServer usersFile sipPort httpPort ftpPort amiPort [ftpRoot] */
	public static void main(String[] args) throws Exception {
		if (args.length < 5) {
			System.err.println("usage: DispatchServer usersFile sipPort httpPort ftpPort amiPort [ftpRoot]");
			System.exit(2);
		}
		final DispatchServer s = start(new File(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]),
				Integer.parseInt(args[3]), Integer.parseInt(args[4]),
				new File(args.length > 5 ? args[5] : "target/stub-ftp"));
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("dispatch stand-in on " + HOST + ": sip " + args[1] + "/udp, http " + args[2] + ", ftp "
				+ args[3] + ", ami " + args[4]);
		Thread.currentThread().join();
	}
}
