package com.dordetia.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.media.AudioManager;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.db.DBHelper;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.SipPeer;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The music box (pref TinyEnvironment) answering the console's volume queries and settings sent by SIP MESSAGE. */
@RunWith(AppTestRunner.class)
public class TinyEnvironmentTest {
    private DispatchServer server;
    private SipPeer peer;

    private static int freePort(boolean udp) throws Exception {
        if (udp) {
            try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
        }
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    @After
    public void stop() {
        if (peer != null) {
            peer.close();
        }
        server.stop();
    }

    @Test
    public void theConsoleReadsAndSetsTheVolume() throws Exception {
        int sipPort = freePort(true), httpPort = freePort(false);
        server = DispatchServer.start(new File("stubs/server/users.txt"), sipPort, httpPort, 0, 0,
                Files.createTempDirectory("tiny-ftp").toFile());
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putBoolean("TinyEnvironment", true).commit();
        CmaSipPhoneHelper.getInstance().setContext(app);
        DBHelper.init(app);
        Robolectric.buildService(SipSessionService.class).create();
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().login("1003", "pass1003", "127.0.0.1", sipPort, httpPort);
        for (int i = 0; i < 300 && !server.isRegistered("1003"); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        peer = new SipPeer("1004", "pass1004", sipPort);
        assertEquals(200, peer.register().getStatusCode());
        peer.textType = "cmt/np";
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        assertEquals(200, peer.send("MESSAGE", "1003", null, null, "$$5683:{\"getVoiceValue\":1,\"getPlayStatus\":1}").getStatusCode());
        String reply = peer.await("MESSAGE $$5684", 5000);
        assertNotNull(reply);
        assertTrue(reply, reply.contains("\"VoiceValue\":\"4," + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "\""));

        assertEquals(200, peer.send("MESSAGE", "1003", null, null, "$$5685:{\"setVoiceValue\":2}").getStatusCode());
        assertNotNull(peer.await("MESSAGE $$5686", 5000));
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }
}
