package com.dordetia.activity.groupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;
import com.dordetia.activity.LauncherActivity;
import com.dordetia.activity.LoginActivity;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.sip.SipPeer;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import javax.sip.Dialog;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper for the group tab: the stand-in server, the app logged in as 1003 through its launcher and login
 * screen (default group 9002 "Field"), and a second member 1004 ("Li") as a SipPeer in the same group.
 */
public class GroupTab implements AutoCloseable {
    public final DispatchServer server;
    public final int httpPort;
    public final Application app;
    public final ShadowApplication host;
    public MainActivity main;
    public SipPeer peer;
    /** The peer's group-call dialog once it joined. */
    public Dialog peerGroup;

    private static int free(boolean udp) throws Exception {
        if (udp) {
            try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
        }
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private GroupTab(int sipPort) throws Exception {
        httpPort = free(false);
        int ami = free(false);
        server = DispatchServer.start(new File("stubs/server/users.txt"), sipPort, httpPort, 0, ami,
                new File(System.getProperty("java.io.tmpdir"), "group-ftp-" + sipPort));
        app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putString("org_port", String.valueOf(httpPort)).putString("mci.port", String.valueOf(ami)).commit();
        host = Shadows.shadowOf(app);
    }

    /** Logs in as 1003 from the launcher, after the server made 1003's temporary groups (with 1004) of these names. */
    public static GroupTab login(String... tempGroups) throws Exception {
        int sip = free(true);
        GroupTab t = new GroupTab(sip);
        for (String name : tempGroups) {
            try (InputStream in = new URL("http://127.0.0.1:" + t.httpPort
                    + "/cmt/otherDevice/ptt/add?number=0&members=1003,1004&dpttAdmin=1003&name=" + name).openStream()) {
                in.readAllBytes();
            }
        }
        t.app.startActivity(new Intent().setClassName(t.app, LauncherActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        t.open(LauncherActivity.class);
        t.open(MainActivity.class);
        LoginActivity login = (LoginActivity) t.open(LoginActivity.class);
        ((EditText) login.findViewById(R.id.EditName)).setText("1003");
        ((EditText) login.findViewById(R.id.EditPassword)).setText("pass1003");
        ((EditText) login.findViewById(R.id.EditServer)).setText("127.0.0.1");
        ((EditText) login.findViewById(R.id.sip_port)).setText(String.valueOf(sip));
        login.findViewById(R.id.logging).performClick();
        t.main = (MainActivity) t.open(MainActivity.class);
        t.peer = new SipPeer("1004", "pass1004", sip);
        assertEquals(200, t.peer.register().getStatusCode());
        return t;
    }

    /** Creates the activity the app asked for, and the services it started, as the system would. */
    public Activity open(Class<? extends Activity> expected) throws Exception {
        Intent next = host.getNextStartedActivity();
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = host.getNextStartedActivity();
        }
        assertNotNull("nothing opened " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(expected, next).setup().get();
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        return a;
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
        server.stop();
    }
}
