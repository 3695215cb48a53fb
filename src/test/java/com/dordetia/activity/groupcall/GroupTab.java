package com.dordetia.activity.groupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.ShellRun;
import com.dordetia.sip.SipPeer;
import com.dordetia.stubserver.DispatchServer;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import javax.sip.Dialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper for the group tab: the stand-in server, the app logged in as 1003 through its launcher and login
 * screen (default group 9002 "Field"), and a second member 1004 ("Li") as a SipPeer in the same group.
 */
public class GroupTab implements AutoCloseable {
    public final ShellRun run;
    public final DispatchServer server;
    public final int httpPort;
    public final Application app;
    public final ShadowApplication host;
    public MainActivity main;
    public SipPeer peer;
    /** The peer's group-call dialog once it joined. */
    public Dialog peerGroup;

    private GroupTab() throws Exception {
        run = new ShellRun();
        server = run.server;
        httpPort = run.httpPort;
        app = run.app;
        host = run.host;
    }

    /** Logs in as 1003 from the launcher, after the server made 1003's temporary groups (with 1004) of these names. */
    public static GroupTab login(String... tempGroups) throws Exception {
        GroupTab t = new GroupTab();
        for (String name : tempGroups) {
            t.orgHttp("/cmt/otherDevice/ptt/add?number=0&members=1003,1004&dpttAdmin=1003&name=" + name);
        }
        t.run.login(t.run.start(), "1003", "pass1003");
        t.main = (MainActivity) t.open(MainActivity.class);
        t.peer = new SipPeer("1004", "pass1004", t.run.sipPort);
        assertEquals(200, t.peer.register().getStatusCode());
        return t;
    }

    /** Asks the server's HTTP side for this path and query, as the console would. */
    public void orgHttp(String pathAndQuery) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + httpPort + pathAndQuery).openStream()) {
            in.readAllBytes();
        }
    }

    /** Creates the activity the app asked for, and the services it started, as the system would. */
    public Activity open(Class<? extends Activity> expected) throws Exception {
        return run.open(expected);
    }

    /** Runs the main looper (its delayed tasks see the time pass) until the condition holds. */
    public static void until(String what, Callable<Boolean> condition) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (Boolean.TRUE.equals(condition.call())) {
                return;
            }
        }
        throw new AssertionError("never: " + what);
    }

    /** The fragment the main screen shows now. */
    public Fragment shown() {
        main.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** The peer joins the group call of 9002 and asks for the floor. */
    public void peerTalks() throws Exception {
        assertEquals(200, peer.send("INVITE", "9002", null, "Ptt-Extension: ceictptt join", peer.sdp()).getStatusCode());
        peerGroup = peer.dialogs.get(peer.dialogs.size() - 1);
        assertEquals(200, peer.send("INFO", null, peerGroup, "Ptt-Extension: ceictptt request", null).getStatusCode());
        assertTrue("1004".equals(server.talker("9002")));
    }

    /** The peer frees the floor and leaves the group call. */
    public void peerLeaves() throws Exception {
        peer.send("INFO", null, peerGroup, "Ptt-Extension: ceictptt cancel", null);
        peer.send("BYE", null, peerGroup, null, null);
    }

    @Override
    public void close() {
        if (peer != null) {
            peer.close();
        }
        run.stop();
    }
}
