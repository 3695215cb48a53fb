/*
 * Stand-in for the dispatch server: the SIP side (UDP). Registrar with an MD5 digest challenge
 * (qop=auth), single calls passed between registered users (the server sits in the middle of both
 * dialogs), group PTT sessions with floor control and an RTP relay for the talker, presence
 * SUBSCRIBE/NOTIFY and MESSAGE relay.
 */
package com.dordetia.stubserver;

import java.io.IOException;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.*;

import javax.sip.*;
import javax.sip.address.*;
import javax.sip.header.*;
import javax.sip.message.*;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

class SipPart implements SipListener {
	static final String REALM = "dispatch";

	static class Binding {
		SipURI contact;
		long until;
	}

	/** One dialog between the server and a terminal. */
	static class Leg {
		String callId, num, tag, sdpSent, pending;
		Dialog dialog;
		ServerTransaction st; // set when the terminal sent the INVITE
		ClientTransaction ct; // set when the server sent it
		Session session;
		InetSocketAddress rtp;
		boolean acked;
	}

	/** A group session (group set) or a single call (two legs). */
	static class Session {
		DispatchServer.Group group;
		final List<Leg> legs = new ArrayList<>();
		String talker;
		boolean answered;
		DatagramSocket rtp;
	}

	static class Sub {
		Dialog dialog;
		DispatchServer.Group group;
		long until;
		String last;
	}

	private final DispatchServer srv;
	private final int port;
	private final SipStack stack;
	private final SipProvider provider;
	private final AddressFactory af;
	private final HeaderFactory hf;
	private final MessageFactory mf;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Binding> bindings = new HashMap<>();
	private final Map<String, String> nonces = new HashMap<>();
	private final Map<String, Leg> legs = new HashMap<>(); // Call-ID -> leg
	private final Map<String, Session> sessions = new HashMap<>(); // group number -> session
	private final Map<String, Sub> subs = new HashMap<>(); // Call-ID -> presence subscription
	private final Map<String, Long> subCseq = new HashMap<>(); // Call-ID -> newest SUBSCRIBE CSeq
	private final Map<ClientTransaction, ServerTransaction> relayed = new HashMap<>(); // MESSAGE
	private final Set<Thread> scanner = new HashSet<>(); // NIST's event thread, started with the stack

	SipPart(DispatchServer srv, int port) throws Exception {
		this.srv = srv;
		this.port = port;
		SipFactory f = SipFactory.getInstance();
		f.setPathName("gov.nist");
		Properties p = new Properties();
		p.setProperty("javax.sip.STACK_NAME", "dispatch-stand-in-" + port + "-" + System.nanoTime());
		p.setProperty("gov.nist.javax.sip.TRACE_LEVEL", "0");
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		stack = f.createSipStack(p);
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (!before.contains(t) && "EventScannerThread".equals(t.getName())) {
				scanner.add(t);
			}
		}
		af = f.createAddressFactory();
		hf = f.createHeaderFactory();
		mf = f.createMessageFactory();
		ListeningPoint lp = stack.createListeningPoint(DispatchServer.HOST, port, "udp");
		provider = stack.createSipProvider(lp);
		provider.addSipListener(this);
		stack.start();
	}

	void stop() {
		for (Session s : sessions.values()) {
			s.rtp.close();
		}
		stack.stop();
		for (Thread t : scanner) {
			t.interrupt(); // stop() leaves it waiting for one more event, and it is not a daemon
		}
	}

	// ---------------------------------------------------------------- listener

	private interface Step {
		void run() throws Exception;
	}

	/** Every SIP event runs under the server lock and ends with a presence pass. */
	private void locked(String what, Step step) {
		synchronized (srv) {
			try {
				step.run();
			} catch (Exception e) {
				System.err.println("stub server: " + what + ": " + e);
			}
			presence();
		}
	}

	public void processRequest(RequestEvent ev) {
		locked(ev.getRequest().getMethod(), () -> {
			switch (ev.getRequest().getMethod()) {
			case Request.REGISTER: register(ev); break;
			case Request.INVITE: invite(ev); break;
			case Request.ACK: ack(ev); break;
			case Request.BYE: respond(ev, 200, null, null); gone(callId(ev.getRequest())); break;
			case Request.CANCEL: cancel(ev); break;
			case Request.INFO: info(ev); break;
			case Request.SUBSCRIBE: subscribe(ev); break;
			case Request.MESSAGE: message(ev); break;
			default: respond(ev, 200, null, null); // OPTIONS, UPDATE, NOTIFY, PUBLISH
			}
		});
	}

	public void processResponse(ResponseEvent re) {
		locked("response", () -> response(re));
	}

	public void processTimeout(TimeoutEvent te) {
		locked("timeout", () -> {
			ClientTransaction ct = te.getClientTransaction();
			ServerTransaction st = ct == null ? null : relayed.remove(ct);
			if (st != null) {
				st.sendResponse(mf.createResponse(480, st.getRequest()));
			}
			if (ct != null) {
				gone(callId(ct.getRequest()));
			}
		});
	}

	public void processIOException(IOExceptionEvent e) {}

	public void processTransactionTerminated(TransactionTerminatedEvent e) {}

	public void processDialogTerminated(DialogTerminatedEvent e) {}

	// ---------------------------------------------------------------- registrar

	private void register(RequestEvent ev) throws Exception {
		Request rq = ev.getRequest();
		String user = user((ToHeader) rq.getHeader(ToHeader.NAME));
		DispatchServer.Account acc = srv.accounts.get(user);
		if (acc == null) {
			respond(ev, 404, null, null);
			return;
		}
		AuthorizationHeader ah = (AuthorizationHeader) rq.getHeader(AuthorizationHeader.NAME);
		String nonce = nonces.get(user);
		if (ah == null || nonce == null || !nonce.equals(ah.getNonce())) {
			nonce = hex(16);
			nonces.put(user, nonce);
			Response r = mf.createResponse(401, rq);
			WWWAuthenticateHeader w = hf.createWWWAuthenticateHeader("Digest");
			w.setRealm(REALM);
			w.setNonce(nonce);
			w.setAlgorithm("MD5");
			w.setQop("auth");
			r.addHeader(w);
			st(ev).sendResponse(r);
			return;
		}
		String ha1 = md5(user + ":" + REALM + ":" + acc.password);
		String ha2 = md5(Request.REGISTER + ":" + ah.getURI());
		// qop=auth answers carry their nonce count and client nonce; answers without qop (RFC 2069) are taken too
		String digest = ah.getQop() == null ? md5(ha1 + ":" + nonce + ":" + ha2)
				: md5(ha1 + ":" + nonce + ":" + ah.getParameter("nc") + ":" + ah.getCNonce() + ":" + ah.getQop() + ":" + ha2);
		if (!user.equals(ah.getUsername()) || !digest.equalsIgnoreCase(ah.getResponse())) {
			respond(ev, 403, null, null);
			return;
		}
		ContactHeader c = (ContactHeader) rq.getHeader(ContactHeader.NAME);
		// the Expires header wins: an un-REGISTER keeps expires=N on its Contact
		int exp = rq.getExpires() != null ? rq.getExpires().getExpires()
				: c != null && c.getExpires() >= 0 ? c.getExpires() : 3600;
		Response r = mf.createResponse(200, rq);
		r.addHeader(hf.createExpiresHeader(exp));
		if (exp == 0 || c == null) {
			unbind(user);
		} else {
			Binding b = new Binding();
			b.contact = (SipURI) c.getAddress().getURI().clone();
			b.until = System.currentTimeMillis() + exp * 1000L;
			bindings.put(user, b);
			r.addHeader(c);
			r.setContent(groupBody(user), hf.createContentTypeHeader("text", "plain"));
		}
		st(ev).sendResponse(r);
	}

	/** "group:name,num;name,num\r\ndefault:name,num\r\n" for the user's groups. */
	private String groupBody(String user) {
		StringBuilder all = new StringBuilder();
		String def = "", first = "";
		for (DispatchServer.Group g : srv.groups.values()) {
			if (g.members.contains(user)) {
				String e = g.name + "," + g.number;
				all.append(all.length() == 0 ? "" : ";").append(e);
				first = first.isEmpty() ? e : first;
				def = g.number.equals(srv.defaults.get(user)) ? e : def;
			}
		}
		return "group:" + all + "\r\ndefault:" + (def.isEmpty() ? first : def) + "\r\n";
	}

	Binding binding(String num) {
		Binding b = bindings.get(num);
		if (b != null && b.until < System.currentTimeMillis()) {
			bindings.remove(num);
			return null;
		}
		return b;
	}

	private void unbind(String user) throws Exception {
		bindings.remove(user);
		for (Leg l : new ArrayList<>(legs.values())) {
			if (l.num.equals(user)) {
				gone(l.callId);
			}
		}
	}

	// ---------------------------------------------------------------- calls

	private void invite(RequestEvent ev) throws Exception {
		Request rq = ev.getRequest();
		String callId = callId(rq);
		Leg known = legs.get(callId);
		if (((ToHeader) rq.getHeader(ToHeader.NAME)).getTag() != null) {
			// re-INVITE ("Media change"): answer with what this leg was last given
			if (known == null) {
				respond(ev, 481, null, null);
			} else {
				Response r = mf.createResponse(200, rq);
				r.addHeader(contact(known.num));
				r.setContent(known.sdpSent, hf.createContentTypeHeader("application", "sdp"));
				st(ev).sendResponse(r);
			}
			return;
		}
		if (known != null) {
			return;
		}
		String from = user((FromHeader) rq.getHeader(FromHeader.NAME));
		String to = ((SipURI) rq.getRequestURI()).getUser();
		Header ptt = rq.getHeader("Ptt-Extension");
		DispatchServer.Group g = srv.groups.get(to);
		if (g != null && ptt != null && ptt.toString().contains("ceictptt")) {
			joinGroup(ev, g, from, ptt.toString().contains("ceictptt create"));
			return;
		}
		String fwd = srv.astDb.get("nightserver/" + to);
		String target = fwd != null && !fwd.isEmpty() ? fwd : to;
		Binding b = binding(target);
		int refused = !srv.accounts.containsKey(target) ? 404 : b == null ? 480
				: target.equals(from) || busy(target, true) ? 486 : 0;
		if (refused != 0) {
			respond(ev, refused, null, null);
			return;
		}
		ServerTransaction st = st(ev);
		st.sendResponse(mf.createResponse(100, rq));
		Session s = new Session();
		Leg a = leg(callId, from, s);
		a.st = st;
		a.dialog = st.getDialog();
		a.tag = hex(4);
		Request out = copy(rq, newRequest(Request.INVITE, b.contact, from, target), "Call-Type", "Dordetia-Hdr", "Subject");
		out.addHeader(contact(from));
		ClientTransaction ct = provider.getNewClientTransaction(out);
		Leg bl = leg(callId(out), target, s);
		bl.ct = ct;
		bl.dialog = ct.getDialog();
		bl.sdpSent = body(rq);
		ct.sendRequest();
	}

	/** True while the number has a leg (in a single call only, if asked). */
	private boolean busy(String num, boolean singleCall) {
		for (Leg l : legs.values()) {
			if (l.num.equals(num) && (!singleCall || l.session.group == null)) {
				return true;
			}
		}
		return false;
	}

	/** Answers from the callee's leg go back to the caller's leg. */
	private void response(ResponseEvent re) throws Exception {
		Response r = re.getResponse();
		int code = r.getStatusCode();
		ClientTransaction ct = re.getClientTransaction();
		if (ct != null && code >= 200 && relayed.containsKey(ct)) {
			ServerTransaction st = relayed.remove(ct);
			Response back = mf.createResponse(code, st.getRequest());
			back.setReasonPhrase(r.getReasonPhrase());
			st.sendResponse(back);
			return;
		}
		String method = ((CSeqHeader) r.getHeader(CSeqHeader.NAME)).getMethod();
		Leg l = legs.get(callId(r));
		if (!Request.INVITE.equals(method)) {
			if (code == 481 || code == 408) {
				gone(callId(r));
			}
			return;
		}
		if (l == null || l.ct == null) {
			// the caller went away meanwhile: end the callee's side
			if (code >= 200 && code < 300 && re.getDialog() != null) {
				ackOk(re);
				Request bye = re.getDialog().createRequest(Request.BYE);
				re.getDialog().sendRequest(provider.getNewClientTransaction(bye));
			} else if (code > 100 && code < 200 && ct != null) {
				provider.getNewClientTransaction(ct.createCancel()).sendRequest();
			}
			return;
		}
		Session s = l.session;
		Leg a = other(s, l);
		if (code < 200) {
			if (code > 100) {
				a.st.sendResponse(toCaller(a, code, null));
			}
		} else if (code < 300) {
			ackOk(re);
			if (!s.answered) {
				l.dialog = re.getDialog();
				l.acked = true;
				s.answered = true;
				a.sdpSent = body(r);
				a.st.sendResponse(toCaller(a, 200, a.sdpSent));
			}
		} else {
			Response back = toCaller(a, code, null);
			back.setReasonPhrase(r.getReasonPhrase());
			a.st.sendResponse(back);
			drop(s);
		}
	}

	private Response toCaller(Leg a, int code, String sdp) throws Exception {
		Response r = mf.createResponse(code, a.st.getRequest());
		((ToHeader) r.getHeader(ToHeader.NAME)).setTag(a.tag);
		r.addHeader(contact(((SipURI) a.st.getRequest().getRequestURI()).getUser()));
		if (sdp != null) {
			r.setContent(sdp, hf.createContentTypeHeader("application", "sdp"));
		}
		return r;
	}

	private void ackOk(ResponseEvent re) throws Exception {
		Dialog d = re.getDialog();
		Leg l = legs.get(callId(re.getResponse()));
		d.sendAck(toTerminal(l, d.createAck(((CSeqHeader) re.getResponse().getHeader(CSeqHeader.NAME)).getSeqNumber())));
	}

	/**
	 * Requests in a dialog go where the terminal registered from, as a server behind NAT handling does: the app's
	 * answer to an incoming call gives its profile URI (user@server) as Contact, not its own address.
	 */
	private Request toTerminal(Leg l, Request r) {
		Binding b = l == null ? null : binding(l.num);
		if (b != null) {
			r.setRequestURI((SipURI) b.contact.clone());
		}
		return r;
	}

	private void ack(RequestEvent ev) throws Exception {
		Leg l = legs.get(callId(ev.getRequest()));
		if (l != null) {
			l.acked = true;
			if (l.pending != null) {
				sendInDialog(l, Request.INFO, l.pending);
				l.pending = null;
			}
		}
	}

	private void cancel(RequestEvent ev) throws Exception {
		respond(ev, 200, null, null);
		Leg a = legs.get(callId(ev.getRequest()));
		if (a == null || a.st == null || a.session.answered) {
			return;
		}
		a.st.sendResponse(toCaller(a, 487, null));
		endCall(a.session, a);
	}

	/** The terminal behind this Call-ID hung up or can't be reached. */
	private void gone(String callId) throws Exception {
		subs.remove(callId);
		Leg l = legs.get(callId);
		if (l == null) {
			return;
		}
		if (l.session.group != null) {
			leave(l);
		} else {
			endCall(l.session, l);
		}
	}

	private void endCall(Session s, Leg from) {
		for (Leg o : s.legs) {
			if (o == from) {
				continue;
			}
			try {
				if (s.answered) {
					sendInDialog(o, Request.BYE, null);
				} else if (o.st != null) {
					o.st.sendResponse(toCaller(o, 480, null));
				} else if (o.ct != null) {
					provider.getNewClientTransaction(o.ct.createCancel()).sendRequest();
				}
			} catch (Exception e) {
				// no answer yet to cancel: the callee's first answer is ended in response()
			}
		}
		drop(s);
	}

	private void drop(Session s) {
		for (Leg l : s.legs) {
			legs.remove(l.callId);
		}
		s.legs.clear();
	}

	// ---------------------------------------------------------------- group PTT

	private void joinGroup(RequestEvent ev, DispatchServer.Group g, String from, boolean create) throws Exception {
		Request rq = ev.getRequest();
		if (!g.members.contains(from)) {
			respond(ev, 403, "change current group error", null);
			return;
		}
		for (Leg o : new ArrayList<>(legs.values())) {
			if (o.num.equals(from) && o.session.group != null) {
				leave(o); // a terminal sits in one group session at a time
			}
		}
		Session s = sessions.get(g.number);
		if (s == null) {
			s = new Session();
			s.group = g;
			openRtp(s);
			sessions.put(g.number, s);
		}
		ServerTransaction st = st(ev);
		Leg l = leg(callId(rq), from, s);
		l.st = st;
		l.dialog = st.getDialog();
		l.tag = hex(4);
		l.rtp = rtpOf(body(rq));
		l.sdpSent = groupSdp(s, body(rq));
		Response r = toCaller(l, 200, l.sdpSent);
		if (s.talker != null && !s.talker.equals(from)) {
			r.addHeader(hf.createHeader("Ptt-Extension", "ceictptt " + s.talker));
		}
		st.sendResponse(r);
		if (create && s.talker == null) {
			s.talker = from; // "create" is a PTT press with no session on the terminal
			broadcast(s, "ceictptt status 1 " + from, null);
		}
	}

	private void leave(Leg l) throws Exception {
		Session s = l.session;
		s.legs.remove(l);
		legs.remove(l.callId);
		if (l.num.equals(s.talker)) {
			s.talker = null;
			broadcast(s, "ceictptt status 0 " + l.num, null);
		}
		if (s.legs.isEmpty()) {
			sessions.remove(s.group.number);
			s.rtp.close();
		}
	}

	String talker(String group) {
		Session s = sessions.get(group);
		return s == null ? null : s.talker;
	}

	/** Floor requests in a group session or a single call. */
	private void info(RequestEvent ev) throws Exception {
		Leg l = legs.get(callId(ev.getRequest()));
		if (l == null) {
			respond(ev, 481, null, null);
			return;
		}
		Header h = ev.getRequest().getHeader("Ptt-Extension");
		String v = h == null ? "" : h.toString();
		Session s = l.session;
		Leg except = s.group == null ? l : null; // a single call tells only the other side
		boolean request = v.contains("ceictptt request"), free = s.talker == null || s.talker.equals(l.num);
		respond(ev, 200, null, !request ? null : !free ? "ceictptt reject" : s.group == null ? "ceictptt accept" : null);
		if (request && free) {
			s.talker = l.num;
			broadcast(s, "ceictptt status 1 " + l.num, except);
		} else if (v.contains("ceictptt cancel") && l.num.equals(s.talker)) {
			s.talker = null;
			broadcast(s, "ceictptt status 0 " + l.num, except);
		}
	}

	private void broadcast(Session s, String text, Leg except) throws Exception {
		for (Leg o : s.legs) {
			if (o == except) {
				continue;
			}
			if (o.acked) {
				sendInDialog(o, Request.INFO, text);
			} else {
				o.pending = text; // sent once the 200 is ACKed
			}
		}
	}

	private void sendInDialog(Leg l, String method, String ptt) throws Exception {
		Request r = toTerminal(l, l.dialog.createRequest(method));
		if (ptt != null) {
			r.addHeader(hf.createHeader("Ptt-Extension", ptt));
		}
		l.dialog.sendRequest(provider.getNewClientTransaction(r));
	}

	/** Answer SDP pointing at the session's relay socket, with the offer's audio formats. */
	private String groupSdp(Session s, String offer) {
		String formats = "3";
		StringBuilder attrs = new StringBuilder();
		boolean audio = false;
		for (String line : offer.split("\r?\n")) {
			if (line.startsWith("m=")) {
				audio = line.startsWith("m=audio ");
				if (audio && line.contains("RTP/AVP ")) {
					formats = line.substring(line.indexOf("RTP/AVP ") + 8).trim();
				}
			} else if (audio && (line.startsWith("a=rtpmap:") || line.startsWith("a=fmtp:"))) {
				attrs.append(line).append("\r\n");
			}
		}
		String h = DispatchServer.HOST;
		return "v=0\r\no=dispatch 1 1 IN IP4 " + h + "\r\ns=ptt\r\nc=IN IP4 " + h + "\r\nt=0 0\r\nm=audio "
				+ s.rtp.getLocalPort() + " RTP/AVP " + formats + "\r\n" + attrs;
	}

	private static InetSocketAddress rtpOf(String sdp) {
		String host = null;
		int p = 0;
		for (String line : sdp.split("\r?\n")) {
			if (line.startsWith("c=IN IP4 ") && host == null) {
				host = line.substring(9).trim();
			} else if (line.startsWith("m=audio ")) {
				p = Integer.parseInt(line.split(" ")[1]);
			}
		}
		return host == null || p == 0 ? null : new InetSocketAddress(host, p);
	}

	/** Passes the talker's RTP packets on to every other member of the session. */
	private void openRtp(final Session s) throws IOException {
		s.rtp = new DatagramSocket(0, InetAddress.getByName(DispatchServer.HOST));
		Thread t = new Thread(() -> {
			byte[] buf = new byte[2048];
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			while (!s.rtp.isClosed()) {
				List<InetSocketAddress> to = new ArrayList<>();
				try {
					s.rtp.receive(p);
					synchronized (srv) {
						boolean fromTalker = false;
						for (Leg l : s.legs) {
							fromTalker |= l.num.equals(s.talker) && p.getSocketAddress().equals(l.rtp);
							if (!l.num.equals(s.talker) && l.rtp != null) {
								to.add(l.rtp);
							}
						}
						to = fromTalker ? to : new ArrayList<>();
					}
					for (InetSocketAddress a : to) {
						s.rtp.send(new DatagramPacket(buf, p.getLength(), a));
					}
				} catch (IOException e) {
					// closed with the session
				}
			}
		}, "stub-rtp-" + s.group.number);
		t.setDaemon(true);
		t.start();
	}

	// ---------------------------------------------------------------- presence

	private void subscribe(RequestEvent ev) throws Exception {
		Request rq = ev.getRequest();
		EventHeader e = (EventHeader) rq.getHeader(EventHeader.NAME);
		int exp = rq.getExpires() == null ? 3600 : rq.getExpires().getExpires();
		DispatchServer.Group g = srv.groups.get(((SipURI) rq.getRequestURI()).getUser());
		boolean presence = e != null && "presence".equals(e.getEventType());
		if (presence && g == null) {
			respond(ev, 404, null, null);
			return;
		}
		// requests of one subscription may arrive out of order (the app unsubscribes and subscribes at once)
		long cseq = ((CSeqHeader) rq.getHeader(CSeqHeader.NAME)).getSeqNumber();
		Long last = subCseq.put(callId(rq), cseq);
		if (last != null && last > cseq) {
			subCseq.put(callId(rq), last);
			respond(ev, 500, null, null);
			return;
		}
		subs.remove(callId(rq));
		ServerTransaction st = st(ev);
		Response r = mf.createResponse(200, rq);
		((ToHeader) r.getHeader(ToHeader.NAME)).setTag(hex(4));
		r.addHeader(hf.createExpiresHeader(exp));
		r.addHeader(contact(((SipURI) rq.getRequestURI()).getUser()));
		st.sendResponse(r);
		if (presence && exp > 0) { // other events (ptt-server, dordetia-struct) are only accepted
			Sub sub = new Sub();
			sub.dialog = st.getDialog();
			sub.group = g;
			sub.until = System.currentTimeMillis() + exp * 1000L;
			subs.put(callId(rq), sub);
		}
	}

	/** Sends each subscriber its group's member states whenever they differ from the last NOTIFY. */
	private void presence() {
		long now = System.currentTimeMillis();
		for (Iterator<Sub> it = subs.values().iterator(); it.hasNext();) {
			Sub sub = it.next();
			String body = presenceJson(sub.group);
			if (sub.until < now) {
				it.remove();
			} else if (!body.equals(sub.last)) {
				sub.last = body;
				try {
					Request n = sub.dialog.createRequest(Request.NOTIFY);
					n.addHeader(hf.createEventHeader("presence"));
					SubscriptionStateHeader ss = hf.createSubscriptionStateHeader(SubscriptionStateHeader.ACTIVE);
					ss.setExpires((int) ((sub.until - now) / 1000));
					n.addHeader(ss);
					n.setContent(body, hf.createContentTypeHeader("application", "json"));
					sub.dialog.sendRequest(provider.getNewClientTransaction(n));
				} catch (Exception e) {
					System.err.println("stub server: NOTIFY: " + e);
					it.remove();
				}
			}
		}
	}

	/** groupstate 128 up / 64 not up; members 256 offline, 512 busy, 1024 callable, 2048 listening, 4096 talking. */
	private String presenceJson(DispatchServer.Group g) {
		Session s = sessions.get(g.number);
		JsonObject o = new JsonObject();
		o.addProperty("groupno", g.number);
		o.addProperty("groupstate", s != null ? 128 : 64);
		JsonObject ex = new JsonObject();
		for (String m : g.members) {
			int state = binding(m) == null ? 256 : 1024;
			for (Leg l : legs.values()) {
				if (state != 256 && l.num.equals(m)) {
					state = l.session != s ? 512 : m.equals(s.talker) ? 4096 : 2048;
				}
			}
			ex.addProperty(m, state);
		}
		o.add("extensions", ex);
		o.addProperty("more", 0);
		return o.toString();
	}

	/** Asterisk extension state: -1 unknown, 0 idle, 1 in use, 4 unavailable. */
	int extState(String num) {
		if (!srv.accounts.containsKey(num)) {
			return -1;
		}
		return binding(num) == null ? 4 : busy(num, false) ? 1 : 0;
	}

	// ---------------------------------------------------------------- MESSAGE

	private void message(RequestEvent ev) throws Exception {
		Request rq = ev.getRequest();
		String from = user((FromHeader) rq.getHeader(FromHeader.NAME));
		String to = ((SipURI) rq.getRequestURI()).getUser();
		String text = body(rq);
		if (text.startsWith("$51{")) {
			storePosition(from, text.substring(3));
		}
		DispatchServer.Group g = srv.groups.get(to);
		if (srv.accounts.containsKey(to)) {
			Binding b = binding(to);
			if (b == null) {
				respond(ev, 480, null, null);
				return;
			}
			ServerTransaction st = st(ev);
			relayed.put(relay(rq, from, to, b, null), st);
		} else if (g != null) {
			for (String m : g.members) {
				Binding b = binding(m);
				if (!m.equals(from) && b != null) {
					relay(rq, g.number, m, b, from);
				}
			}
			respond(ev, 202, null, null);
		} else {
			respond(ev, text.startsWith("$51{") ? 200 : 404, null, null);
		}
	}

	private ClientTransaction relay(Request rq, String fromUser, String to, Binding b, String sender)
			throws Exception {
		Request out = copy(rq, newRequest(Request.MESSAGE, b.contact, fromUser, to), "Sms-Extension", "Msg_id");
		if (sender != null) {
			out.addHeader(hf.createHeader("Group-Num", fromUser));
			out.addHeader(hf.createHeader("Sender-Num", sender));
		}
		String text = body(rq);
		if (text.startsWith("$$f{")) { // the file named in "$$f{name;...}" follows the message
			String name = text.substring(4).split("[;}]")[0];
			srv.copyPic(sender != null ? sender : fromUser, to, name.startsWith("fileName:") ? name.substring(9) : name);
		}
		ClientTransaction ct = provider.getNewClientTransaction(out);
		ct.sendRequest();
		return ct;
	}

	/** A "$51{...}" GPS report, kept as the sender's last position for /api/userapi/gps. */
	private void storePosition(String from, String json) {
		try {
			JsonObject p = JsonParser.parseString(json).getAsJsonObject(); // type, user|sn, time, lon, lat[, hig]
			p.remove("sn");
			p.addProperty("user", from);
			p.addProperty("serverTime", System.currentTimeMillis());
			srv.positions.put(from, p);
		} catch (RuntimeException e) {
			System.err.println("stub server: bad position from " + from + ": " + json);
		}
	}

	// ---------------------------------------------------------------- helpers

	private Leg leg(String callId, String num, Session s) {
		Leg l = new Leg();
		l.callId = callId;
		l.num = num;
		l.session = s;
		s.legs.add(l);
		legs.put(callId, l);
		return l;
	}

	private static Leg other(Session s, Leg l) {
		return s.legs.get(0) == l ? s.legs.get(1) : s.legs.get(0);
	}

	/** Body and the named headers of a terminal's request, carried over to the server's copy. */
	private static Request copy(Request from, Request to, String... headers) throws Exception {
		for (String h : headers) {
			if (from.getHeader(h) != null) {
				to.addHeader((Header) from.getHeader(h).clone());
			}
		}
		if (from.getRawContent() != null) {
			to.setContent(from.getRawContent(), (ContentTypeHeader) from.getHeader(ContentTypeHeader.NAME));
		}
		return to;
	}

	private Request newRequest(String method, SipURI target, String fromUser, String toUser) throws Exception {
		List<ViaHeader> via = new ArrayList<>();
		via.add(hf.createViaHeader(DispatchServer.HOST, port, "udp", null));
		return mf.createRequest((SipURI) target.clone(), method, provider.getNewCallId(),
				hf.createCSeqHeader(1L, method), hf.createFromHeader(address(fromUser), hex(4)),
				hf.createToHeader(address(toUser), null), via, hf.createMaxForwardsHeader(70));
	}

	private Address address(String user) throws Exception {
		SipURI u = af.createSipURI(user, DispatchServer.HOST);
		u.setPort(port);
		return af.createAddress(u);
	}

	private ContactHeader contact(String user) throws Exception {
		return hf.createContactHeader(address(user));
	}

	private ServerTransaction st(RequestEvent ev) throws Exception {
		ServerTransaction st = ev.getServerTransaction();
		return st != null ? st : provider.getNewServerTransaction(ev.getRequest());
	}

	private void respond(RequestEvent ev, int code, String reason, String ptt) throws Exception {
		Response r = mf.createResponse(code, ev.getRequest());
		if (reason != null) {
			r.setReasonPhrase(reason);
		}
		if (ptt != null) {
			r.addHeader(hf.createHeader("Ptt-Extension", ptt));
		}
		st(ev).sendResponse(r);
	}

	private static String callId(Message m) {
		return ((CallIdHeader) m.getHeader(CallIdHeader.NAME)).getCallId();
	}

	private static String user(javax.sip.header.HeaderAddress h) {
		return ((SipURI) h.getAddress().getURI()).getUser();
	}

	private static String body(Message m) {
		return m.getRawContent() == null ? "" : new String(m.getRawContent(), StandardCharsets.UTF_8);
	}

	private String hex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	private static String hex(byte[] b) {
		StringBuilder s = new StringBuilder();
		for (byte x : b) {
			s.append(String.format("%02x", x));
		}
		return s.toString();
	}

	static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
