package com.dordetia.sip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.db.DBHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.jsoa.sip.core.SipUtil;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.GlobalSipPhoneListener;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.stubserver.DispatchServer;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import javax.sip.Dialog;
import javax.sip.message.Response;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The SIP jobs through SipPhone, as the screens call it, against the stand-in dispatch server on loopback, with a
 * second terminal (SipPeer, account 1004) in the same group. One login serves the jobs, which run in name order.
 */
@RunWith(AppTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SipJobsTest {
    private static DispatchServer server;
    private static SipPeer peer;
    private static int sipPort, httpPort;
    private static SipPhone phone;
    static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    @SuppressWarnings("unchecked")
    private static <T> T record(Class<T> c) {
        return (T) Proxy.newProxyInstance(c.getClassLoader(), new Class<?>[] {c}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? 1 : "recorder";
            }
            events.add(m.getName() + (a == null ? "[]" : Arrays.toString(a)));
            return null;
        });
    }

    /** Waits, running the main looper, for an event that starts with the text. */
    private static String await(String prefix) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); // the app's delayed tasks see the time pass
            synchronized (events) {
                for (String e : events) {
                    if (e.startsWith(prefix)) {
                        events.remove(e);
                        return e;
                    }
                }
            }
        }
        throw new AssertionError("no " + prefix + " in " + events);
    }

    /** Server, peer and app as the app starts them, then the login; done once for the class. */
    private static void loggedIn() throws Exception {
        if (phone != null) {
            return;
        }
        ShellRun run = new ShellRun(); // the stand-in server on free ports, with the app's port settings pointed at it
        server = run.server;
        sipPort = run.sipPort;
        httpPort = run.httpPort;
        Context ctx = RuntimeEnvironment.getApplication();
        CmaSipPhoneHelper.getInstance().setContext(ctx);
        DBHelper.init(ctx);
        Robolectric.buildService(SipSessionService.class).create();
        phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        GlobalSipPhoneListener g = CmaSipPhoneHelper.getInstance().getGlobalListener();
        g.addLoginResultListener(record(GlobalSipPhoneListener.LoginResultListener.class));
        g.addLogoutResultListener(record(GlobalSipPhoneListener.LogoutResultListener.class));
        g.addGroupCallListener(record(GlobalSipPhoneListener.GroupCallListener.class));
        g.addMessageStateListener(record(GlobalSipPhoneListener.MessageStateListener.class));
        g.addGroupExtenStateListener(record(GlobalSipPhoneListener.GroupExtenStateListener.class));
        g.addCallStateListener(record(GlobalSipPhoneListener.OnCallStateChangedListener.class));

        phone.login("1003", "wrong", "127.0.0.1", sipPort, httpPort);
        assertEquals("onLoginResult[0]", await("onLoginResult[0"));
        phone.login("1003", "pass1003", "127.0.0.1", sipPort, httpPort);
        await("onLoginResult[1]");
        peer = new SipPeer("1004", "pass1004", sipPort);
        assertEquals(200, peer.register().getStatusCode());
    }

    @Test
    public void a_loginJoinsTheDefaultGroupAndFetchesTheOrgList() throws Exception {
        loggedIn();
        assertTrue(server.isRegistered("1003"));
        assertEquals("onJoinGroupOK[Field, 9002]", await("onJoinGroupOK"));
        await("onGroupFree"); // joined with nobody talking
        await("onLoginResult[3]");
        assertEquals("Li", SipUtil.matchSipName("1004"));
    }

    @Test
    public void b_floorIsGrantedAndFreed() throws Exception {
        loggedIn();
        events.clear();
        phone.groupCallApply();
        await("onGroupTalk[]");
        assertEquals("1003", server.talker("9002"));
        phone.groupCallRelease();
        await("onGroupFree");
        for (int i = 0; i < 100 && server.talker("9002") != null; i++) {
            Thread.sleep(50);
        }
        assertEquals(null, server.talker("9002"));
    }

    @Test
    public void c_anotherMemberTalkingIsHeard() throws Exception {
        loggedIn();
        events.clear();
        Response r = peer.send("INVITE", "9002", null, "Ptt-Extension: ceictptt join", peer.sdp());
        assertEquals(200, r.getStatusCode());
        Dialog group = peer.dialogs.get(peer.dialogs.size() - 1);
        assertEquals(200, peer.send("INFO", null, group, "Ptt-Extension: ceictptt request", null).getStatusCode());
        assertTrue(await("onGroupListen").contains("1004") || events.toString().contains("Li"));
        peer.send("INFO", null, group, "Ptt-Extension: ceictptt cancel", null);
        await("onGroupFree");
        peer.send("BYE", null, group, null, null);
    }

    @Test
    public void d_messagesGoBothWays() throws Exception {
        loggedIn();
        events.clear();
        phone.sendSms("1004", "hello peer");
        await("onSendMsgStatus");
        assertEquals("MESSAGE hello peer", peer.await("MESSAGE", 5000));
        assertEquals(200, peer.send("MESSAGE", "1003", null, null, "hello app").getStatusCode());
        assertTrue(await("onReceiveMsg").contains("hello app"));
    }

    @Test
    public void e_presenceReachesTheMemberStateCallback() throws Exception {
        loggedIn();
        events.clear();
        phone.subscribeGroupState("9002");
        String state = await("onGetGroupExtenState");
        assertTrue(state, state.contains("1004") && state.contains("1003"));
    }

    @Test
    public void f_singleCallOutIsAnsweredAndEnded() throws Exception {
        loggedIn();
        events.clear();
        assertEquals(1, phone.call("1004"));
        await("onOutgoingCallTook");
        assertNotNull(peer.await("INVITE", 5000));
        phone.endCall();
        assertNotNull(peer.await("BYE", 5000));
        await("onEndAudioCallOK"); // the app is done with the call (the BYE goes out before that)
    }

    @Test
    public void g_incomingCallRingsAndIsTaken() throws Exception {
        loggedIn();
        events.clear();
        Thread caller = new Thread(() -> {
            try {
                peer.send("INVITE", "1003", null, null, peer.sdp());
            } catch (Exception e) {
                events.add("peer failed " + e);
            }
        });
        caller.start();
        assertEquals("onIncomingCall[1004]", await("onIncomingCall").replaceAll("\\[.*?(\\d{4}).*\\]", "[$1]"));
        phone.takeCall();
        caller.join(10000);
        await("onTakeAudioCallOK");
        // that came from inside SipUtil.establishCall, which holds SipUtil's lock; a hang-up (under the controller's lock)
        // that needs SipUtil's while the set-up still runs was seen to stall both under load: wait for the set-up first
        synchronized (SipUtil.class) { }
        phone.endCall();
        await("onEndAudioCallOK");
    }

    @Test
    public void h_gpsPositionAndLogout() throws Exception {
        loggedIn();
        events.clear();
        phone.sendGISMessage("9002", "30.67", "104.06");
        String positions = "";
        for (int i = 0; i < 400 && !positions.contains("104.06"); i++, Thread.sleep(50)) {
            try (java.io.InputStream in = new java.net.URL("http://127.0.0.1:" + httpPort + "/api/userapi/gps?sipnum=1003").openStream()) {
                positions = new String(in.readAllBytes(), "UTF-8");
            }
        }
        assertTrue(positions, positions.contains("30.67") && positions.contains("104.06"));
        phone.logout();
        await("onLogoutResult[1]");
        assertTrue(!server.isRegistered("1003"));
        peer.close();
        server.stop();
    }
}
