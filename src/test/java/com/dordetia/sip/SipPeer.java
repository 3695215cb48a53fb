package com.dordetia.sip;

import com.dordetia.activity.ShellRun;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import javax.sip.ClientTransaction;
import javax.sip.Dialog;
import javax.sip.DialogTerminatedEvent;
import javax.sip.IOExceptionEvent;
import javax.sip.ListeningPoint;
import javax.sip.RequestEvent;
import javax.sip.ResponseEvent;
import javax.sip.ServerTransaction;
import javax.sip.SipFactory;
import javax.sip.SipListener;
import javax.sip.SipProvider;
import javax.sip.SipStack;
import javax.sip.TimeoutEvent;
import javax.sip.TransactionTerminatedEvent;
import javax.sip.address.Address;
import javax.sip.address.AddressFactory;
import javax.sip.header.AuthorizationHeader;
import javax.sip.header.CSeqHeader;
import javax.sip.header.CallIdHeader;
import javax.sip.header.HeaderFactory;
import javax.sip.header.ViaHeader;
import javax.sip.header.WWWAuthenticateHeader;
import javax.sip.message.MessageFactory;
import javax.sip.message.Request;
import javax.sip.message.Response;

/**
 * Test helper: a second terminal on the stand-in server, a bare JAIN-SIP user agent that registers with a digest,
 * answers calls, takes part in a group and records what reaches it, so the app under test has someone to talk to.
 */
public class SipPeer implements SipListener {
    private static int stacks;
    public final String user;
    private final String password;
    private final int serverPort;
    private final SipStack stack;
    private final SipProvider provider;
    private final AddressFactory af;
    private final HeaderFactory hf;
    private final MessageFactory mf;
    private final int port;
    private long cseq = 1;
    /** Requests that reached this peer: "METHOD body" or "METHOD header-value" for INFO. */
    public final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private final BlockingQueue<Response> responses = new LinkedBlockingQueue<>();
    public final List<Dialog> dialogs = Collections.synchronizedList(new ArrayList<Dialog>());
    public volatile boolean answerCalls = true;
    /** The SDP answered to an INVITE; sdp() when null. */
    public volatile String answerSdp;
    /** How long an INVITE rings (180) before this peer answers it. */
    public volatile long ringMs = 0;
    /** Whether an INVITE rings (180) at all before it is answered. */
    public volatile boolean ringFirst = true;
    /** Content type of the bodies of other requests than INVITE. */
    public volatile String textType = "text/plain";

    public SipPeer(String user, String password, int serverPort) throws Exception {
        this.user = user;
        this.password = password;
        this.serverPort = serverPort;
        SipFactory f = SipFactory.getInstance();
        f.setPathName("gov.nist");
        Properties p = new Properties();
        p.setProperty("javax.sip.STACK_NAME", "peer-" + user + "-" + (stacks++));
        p.setProperty("javax.sip.AUTOMATIC_DIALOG_SUPPORT", "on");
        stack = f.createSipStack(p);
        af = f.createAddressFactory();
        hf = f.createHeaderFactory();
        mf = f.createMessageFactory();
        ListeningPoint lp = stack.createListeningPoint("127.0.0.1", ShellRun.free(true), ListeningPoint.UDP);
        port = lp.getPort();
        provider = stack.createSipProvider(lp);
        provider.addSipListener(this);
    }

    public void close() {
        stack.stop();
    }

    private Request request(String method, String to, Dialog dialog) throws Exception {
        if (dialog != null) {
            return dialog.createRequest(method);
        }
        Address from = af.createAddress("sip:" + user + "@127.0.0.1");
        List<ViaHeader> via = new ArrayList<>();
        via.add(hf.createViaHeader("127.0.0.1", port, "udp", null));
        Request r = mf.createRequest(af.createSipURI(to, "127.0.0.1:" + serverPort), method,
                provider.getNewCallId(), hf.createCSeqHeader(cseq++, method),
                hf.createFromHeader(from, Long.toHexString(System.nanoTime())),
                hf.createToHeader(af.createAddress("sip:" + to + "@127.0.0.1"), null), via, hf.createMaxForwardsHeader(70));
        r.addHeader(hf.createContactHeader(af.createAddress("sip:" + user + "@127.0.0.1:" + port)));
        return r;
    }

    /** Sends a request (outside a dialog when dialog is null) and returns the final response, after a digest if asked. */
    public Response send(String method, String to, Dialog dialog, String header, String body) throws Exception {
        Request r = request(method, to, dialog);
        if (header != null) {
            r.addHeader(hf.createHeader(header.substring(0, header.indexOf(':')), header.substring(header.indexOf(':') + 1).trim()));
        }
        if (body != null) {
            r.setContent(body, hf.createContentTypeHeader(method.equals(Request.INVITE) ? "application" : textType.split("/")[0],
                    method.equals(Request.INVITE) ? "sdp" : textType.split("/")[1]));
        }
        Response res = transact(r, dialog);
        if (res != null && res.getStatusCode() == 401) {
            WWWAuthenticateHeader ch = (WWWAuthenticateHeader) res.getHeader(WWWAuthenticateHeader.NAME);
            String uri = r.getRequestURI().toString();
            String ha1 = md5(user + ":" + ch.getRealm() + ":" + password);
            String resp = md5(ha1 + ":" + ch.getNonce() + ":" + md5(method + ":" + uri));
            AuthorizationHeader a = hf.createAuthorizationHeader("Digest");
            a.setUsername(user);
            a.setRealm(ch.getRealm());
            a.setNonce(ch.getNonce());
            a.setURI(r.getRequestURI());
            a.setResponse(resp);
            a.setAlgorithm("MD5");
            r = (Request) r.clone();
            r.removeHeader(ViaHeader.NAME);
            r.addHeader(hf.createViaHeader("127.0.0.1", port, "udp", null));
            ((CSeqHeader) r.getHeader(CSeqHeader.NAME)).setSeqNumber(cseq++);
            r.addHeader(a);
            res = transact(r, null);
        }
        if (res != null && method.equals(Request.INVITE) && res.getStatusCode() == 200) {
            Dialog d = lastDialog;
            d.sendAck(d.createAck(((CSeqHeader) res.getHeader(CSeqHeader.NAME)).getSeqNumber()));
            dialogs.add(d);
        }
        return res;
    }

    private volatile Dialog lastDialog;

    private Response transact(Request r, Dialog dialog) throws Exception {
        responses.clear();
        ClientTransaction ct = provider.getNewClientTransaction(r);
        lastDialog = ct.getDialog();
        if (dialog != null) {
            dialog.sendRequest(ct);
        } else {
            ct.sendRequest();
        }
        long end = System.currentTimeMillis() + 30000; // an answer from a call screen can take a while under load
        while (System.currentTimeMillis() < end) {
            Response res = responses.poll(100, TimeUnit.MILLISECONDS);
            if (res != null && res.getStatusCode() >= 200) {
                return res;
            }
        }
        return null;
    }

    public Response register() throws Exception {
        return send(Request.REGISTER, user, null, null, null);
    }

    public String sdp() {
        return "v=0\r\no=" + user + " 1 1 IN IP4 127.0.0.1\r\ns=-\r\nc=IN IP4 127.0.0.1\r\nt=0 0\r\n"
                + "m=audio " + (port + 2) + " RTP/AVP 3 0\r\na=rtpmap:3 GSM/8000\r\na=rtpmap:0 PCMU/8000\r\n";
    }

    /** The next request of this method that reached the peer, within the time. */
    public String await(String method, long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        for (String s; (s = received.poll(Math.max(1, end - System.currentTimeMillis()), TimeUnit.MILLISECONDS)) != null; ) {
            if (s.startsWith(method)) {
                return s;
            }
        }
        return null;
    }

    private static String md5(String s) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))));
    }

    @Override
    public void processRequest(RequestEvent ev) {
        try {
            Request r = ev.getRequest();
            String m = r.getMethod();
            if (m.equals(Request.ACK)) {
                return;
            }
            ServerTransaction st = ev.getServerTransaction() != null ? ev.getServerTransaction() : provider.getNewServerTransaction(r);
            byte[] raw = r.getRawContent();
            String ptt = r.getHeader("Ptt-Extension") == null ? "" : r.getHeader("Ptt-Extension").toString().trim();
            received.add(m + " " + (m.equals(Request.INFO) ? ptt : raw == null ? "" : new String(raw, "UTF-8")));
            if (m.equals(Request.INVITE)) {
                if (!answerCalls) {
                    st.sendResponse(mf.createResponse(486, r));
                    return;
                }
                String tag = Long.toHexString(System.nanoTime());
                Response ringing = mf.createResponse(180, r);
                ((javax.sip.header.ToHeader) ringing.getHeader("To")).setTag(tag);
                if (ringFirst) {
                    st.sendResponse(ringing);
                }
                Response ok = mf.createResponse(200, r);
                ((javax.sip.header.ToHeader) ok.getHeader("To")).setTag(tag);
                ok.addHeader(hf.createContactHeader(af.createAddress("sip:" + user + "@127.0.0.1:" + port)));
                ok.setContent(answerSdp != null ? answerSdp : sdp(), hf.createContentTypeHeader("application", "sdp"));
                new Thread(() -> { // answers after ringMs, as a person picks up
                    try {
                        Thread.sleep(ringMs);
                        st.sendResponse(ok);
                        dialogs.add(st.getDialog());
                    } catch (Exception e) {
                        received.add("ERROR " + e);
                    }
                }).start();
            } else {
                st.sendResponse(mf.createResponse(200, r));
            }
        } catch (Exception e) {
            received.add("ERROR " + e);
        }
    }

    @Override public void processResponse(ResponseEvent ev) { responses.add(ev.getResponse()); }
    @Override public void processTimeout(TimeoutEvent ev) { }
    @Override public void processIOException(IOExceptionEvent ev) { }
    @Override public void processTransactionTerminated(TransactionTerminatedEvent ev) { }
    @Override public void processDialogTerminated(DialogTerminatedEvent ev) { }

    /** Call-ID of a dialog, for logs. */
    static String id(Dialog d) { return ((CallIdHeader) d.getCallId()).getCallId(); }
}
