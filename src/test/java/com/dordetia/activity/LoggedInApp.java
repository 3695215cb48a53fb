package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import com.dordetia.sip.SipPeer;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/**
 * Test helper: the stand-in server with FTP, a second user 1004 as a SipPeer, and the app launched and logged in as 1001
 * through its login screen. One per JVM: the app keeps its login in static state.
 */
public class LoggedInApp {
    public ShadowApplication host;
    public DispatchServer server;
    public SipPeer peer;
    public File ftpRoot;
    public MainActivity main;
    /** The controller of the screen open() made last. */
    public ActivityController<? extends Activity> last;

    /** The next screen of the app that was asked for (system screens such as the battery whitelist request are passed over). */
    public Intent next() {
        Intent next = host.getNextStartedActivity();
        while (next != null && next.getComponent() == null) {
            next = host.getNextStartedActivity();
        }
        return next;
    }

    public Activity open(Class<? extends Activity> expected) throws Exception {
        Intent next = next();
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = next();
        }
        assertNotNull("nothing opened " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        last = Robolectric.buildActivity(expected, next).setup();
        Activity a = last.get();
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** Runs the main looper until the condition holds. */
    public static void until(String what, Callable<Boolean> ok) throws Exception {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (ok.call()) {
                return;
            }
        }
        throw new AssertionError("never " + what);
    }

    /** The next request of this method that reached the peer, running the app's main looper meanwhile. */
    public String peerGot(String method) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            String s = peer.await(method, 50);
            if (s != null) {
                return s;
            }
        }
        return null;
    }

    /** Server and peer 1004 up, the app launched and logged in as 1001. */
    public void loggedIn() throws Exception {
        ShellRun run = new ShellRun();
        server = run.server;
        ftpRoot = run.ftpRoot;
        host = run.host;
        run.login(run.start(), "1001", "pass1001");
        main = (MainActivity) open(MainActivity.class);
        peer = new SipPeer("1004", "pass1004", run.sipPort);
        assertEquals(200, peer.register().getStatusCode());
    }

    public void close() {
        if (peer != null) {
            peer.close();
        }
        if (server != null) {
            server.stop();
        }
    }
}
