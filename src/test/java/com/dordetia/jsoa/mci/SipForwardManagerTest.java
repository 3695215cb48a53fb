package com.dordetia.jsoa.mci;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.db.DBHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.SipPeer;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.sip.lib.SipPhone;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import javax.sip.Dialog;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Call forwarding and extension state over the Asterisk manager port of the stand-in server: 1003 forwards its
 * calls to 1004, 1002 calls 1003 and reaches 1004, whose state reads in use, then idle.
 */
@RunWith(AppTestRunner.class)
public class SipForwardManagerTest {
    private DispatchServer server;
    private SipPeer to, from;

    private static int freePort(boolean udp) throws Exception {
        if (udp) {
            try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
        }
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @After
    public void stop() {
        if (to != null) {
            to.close();
        }
        if (from != null) {
            from.close();
        }
        server.stop();
    }

    @Test
    public void callsAreForwardedWhileTheForwardIsSet() throws Exception {
        int sipPort = freePort(true), httpPort = freePort(false), amiPort = freePort(false);
        server = DispatchServer.start(new File("stubs/server/users.txt"), sipPort, httpPort, 0, amiPort,
                Files.createTempDirectory("ami-ftp").toFile());
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putString("mci.port", String.valueOf(amiPort))
                .putString("mci.username", "admin").putString("mci.password", "amipass").commit();
        CmaSipPhoneHelper.getInstance().setContext(app);
        DBHelper.init(app);
        Robolectric.buildService(SipSessionService.class).create();
        SipPhone phone = CmaSipPhoneHelper.getInstance().getSipPhoneImpl();
        phone.login("1003", "pass1003", "127.0.0.1", sipPort, httpPort);
        for (int i = 0; i < 300 && !server.isRegistered("1003"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        to = new SipPeer("1004", "pass1004", sipPort);
        from = new SipPeer("1002", "pass1002", sipPort);
        assertEquals(200, to.register().getStatusCode());
        assertEquals(200, from.register().getStatusCode());

        phone.setForwardSipNum("1004");
        assertEquals(200, from.send("INVITE", "1003", null, null, from.sdp()).getStatusCode());
        assertNotNull(to.await("INVITE", 5000));
        UserSipState state = new UserSipState(CmaSipPhoneHelper.getInstance().getSharedPreferences());
        assertEquals("1", state.getUserSipState("1004"));
        Dialog call = from.dialogs.get(from.dialogs.size() - 1);
        from.send("BYE", null, call, null, null);
        assertEquals("0", state.getUserSipState("1004"));
        assertEquals("4", state.getUserSipState("1001")); // not registered
    }
}
