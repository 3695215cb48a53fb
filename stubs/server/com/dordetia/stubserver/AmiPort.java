/*
 * Stand-in for the dispatch server: the Asterisk manager (AMI) TCP port. Accepts connections
 * (the app's keep-alive only connects) and answers what the app's manager client sends: the MD5
 * challenge login, CoreSettings (the client's version probe), Ping, DBPut, DBDel, ExtensionState, Logoff.
 */
package com.dordetia.stubserver;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

class AmiPort {
	private static final String VERSION = "13.38.3";

	private final DispatchServer srv;
	private final ServerSocket socket;
	private final List<Socket> open = new CopyOnWriteArrayList<>();

	AmiPort(DispatchServer srv, int port) throws IOException {
		this.srv = srv;
		socket = new ServerSocket(port, 50, InetAddress.getByName(DispatchServer.HOST));
		Thread t = new Thread(() -> {
			while (!socket.isClosed()) {
				try {
					Socket s = socket.accept();
					open.add(s);
					Thread c = new Thread(() -> serve(s), "stub-ami-conn");
					c.setDaemon(true);
					c.start();
				} catch (IOException e) {
					// closed by stop()
				}
			}
		}, "stub-ami");
		t.setDaemon(true);
		t.start();
	}

	void stop() {
		try {
			socket.close();
			for (Socket s : open) {
				s.close();
			}
		} catch (IOException e) {
			// already gone
		}
	}

	private void serve(Socket s) {
		String[] login = {null, null}; // challenge, logged-in user
		try (Socket sock = s) {
			BufferedReader in = new BufferedReader(new InputStreamReader(sock.getInputStream(), StandardCharsets.UTF_8));
			Writer out = new OutputStreamWriter(sock.getOutputStream(), StandardCharsets.UTF_8);
			out.write("Asterisk Call Manager/2.10.4\r\n");
			out.flush();
			Map<String, String> a = new HashMap<>();
			String line;
			while ((line = in.readLine()) != null) {
				int c = line.indexOf(':');
				if (c > 0) {
					a.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
					continue;
				}
				if (!line.isEmpty() || a.isEmpty()) {
					continue; // bare CRLF keep-alives
				}
				String reply = answer(a, login);
				String id = a.get("actionid");
				int end = reply.indexOf("\r\n");
				out.write(reply.substring(0, end + 2) + (id == null ? "" : "ActionID: " + id + "\r\n")
						+ reply.substring(end + 2) + "\r\n");
				out.flush();
				if (reply.startsWith("Response: Goodbye") || reply.contains("Authentication failed")) {
					break;
				}
				a.clear();
			}
		} catch (IOException e) {
			// peer went away
		} finally {
			open.remove(s);
		}
	}

	/** Reply lines, each ending in CRLF, the Response line first. */
	private String answer(Map<String, String> a, String[] login) {
		String action = a.getOrDefault("action", "").toLowerCase();
		if (action.equals("challenge")) {
			login[0] = SipPart.md5(System.nanoTime() + ":" + Math.random()).substring(0, 9);
			return "Response: Success\r\nChallenge: " + login[0] + "\r\n";
		}
		if (action.equals("login")) {
			String user = a.get("username");
			String secret;
			synchronized (srv) {
				secret = srv.amiUsers.get(user);
			}
			boolean ok = secret != null && ("md5".equalsIgnoreCase(a.get("authtype")) && login[0] != null
					? SipPart.md5(login[0] + secret).equalsIgnoreCase(a.get("key"))
					: secret.equals(a.get("secret")));
			login[1] = ok ? user : null;
			return ok ? "Response: Success\r\nMessage: Authentication accepted\r\n"
					: "Response: Error\r\nMessage: Authentication failed\r\n";
		}
		if (action.equals("logoff")) {
			return "Response: Goodbye\r\nMessage: Thanks for all the fish.\r\n";
		}
		if (login[1] == null) {
			return "Response: Error\r\nMessage: Permission denied\r\n";
		}
		synchronized (srv) {
			switch (action) {
			case "ping":
				return "Response: Success\r\nPing: Pong\r\nTimestamp: " + System.currentTimeMillis() / 1000.0 + "\r\n";
			case "coresettings":
				return "Response: Success\r\nAMIversion: 2.10.4\r\nAsteriskVersion: " + VERSION + "\r\n";
			case "dbput":
				srv.astDb.put(a.get("family") + "/" + a.get("key"), a.getOrDefault("val", ""));
				return "Response: Success\r\nMessage: Updated database successfully\r\n";
			case "dbdel":
				return srv.astDb.remove(a.get("family") + "/" + a.get("key")) != null
						? "Response: Success\r\nMessage: Key deleted successfully\r\n"
						: "Response: Error\r\nMessage: Database entry not found\r\n";
			case "extensionstate":
				int st = srv.sip == null ? -1 : srv.sip.extState(a.getOrDefault("exten", ""));
				String text = st == -1 ? "Unknown" : st == 0 ? "Idle" : st == 1 ? "InUse" : "Unavailable";
				return "Response: Success\r\nMessage: Extension Status\r\nExten: " + a.get("exten") + "\r\nContext: "
						+ a.get("context") + "\r\nHint: SIP/" + a.get("exten") + "\r\nStatus: " + st
						+ "\r\nStatusText: " + text + "\r\n";
			default:
				return "Response: Error\r\nMessage: Invalid/unknown command\r\n";
			}
		}
	}
}
