package com.dordetia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.activity.utils.SoundPlayer;
import com.dordetia.jsoa.services.MusicPlayerService;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.sip.SipPeer;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Commands sent to the terminal (1003) as SIP MESSAGEs by another terminal (1004) through the stand-in dispatch
 * server, as SipMessageProcessor and SipEventDispatcher take them. One login serves the commands in turn (the app
 * is new for every test).
 */
@RunWith(AppTestRunner.class)
public class RemoteCommandsTest {
    private DispatchServer server;
    private SipPeer peer;
    private Application app;
    private File ftpRoot;

    private static int freePort(boolean udp) throws Exception {
        if (udp) {
            try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
        }
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** 1004 sends the text with the content type; the terminal answers 200. */
    private void command(String type, String text) throws Exception {
        peer.textType = type;
        assertEquals(200, peer.send("MESSAGE", "1003", null, null, text).getStatusCode());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Waits for the app to start the service and gives its intent. */
    private Intent startedService(Class<?> c) throws Exception {
        Intent[] found = new Intent[1];
        await(c.getSimpleName(), () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(c.getName())) {
                    found[0] = i;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    @After
    public void stop() {
        if (peer != null) {
            peer.close();
        }
        server.stop();
    }

    @Test
    public void commandsFromAnotherTerminalAreCarriedOut() throws Exception {
        int sipPort = freePort(true), httpPort = freePort(false), ftpPort = freePort(false);
        ftpRoot = Files.createTempDirectory("commands-ftp").toFile();
        server = DispatchServer.start(new File("stubs/server/users.txt"), sipPort, httpPort, ftpPort, 0, ftpRoot);
        Files.write(new File(ftpRoot, "1003/uploadfiles/soundEf/bell.wav").toPath(), new byte[] {1, 2});
        Files.write(new File(ftpRoot, "1003/opt/pic/song.mp3").toPath(), new byte[] {3, 4, 5});
        app = RuntimeEnvironment.getApplication();
        SharedPreferences sp = app.getSharedPreferences("com.dordetia.jsoa_preferences", 0);
        sp.edit().putString("ftp_port", String.valueOf(ftpPort)).commit();
        CmaSipPhoneHelper.getInstance().setContext(app);
        DBHelper.init(app);
        CmaCustomDefaultConfig.strSoundPlay = "true"; // config "Sound-broadcast": fetch the sound clips at start
        Robolectric.buildService(SipSessionService.class).create();
        CmaSipPhoneHelper.getInstance().getSipPhoneImpl().login("1003", "pass1003", "127.0.0.1", sipPort, httpPort);
        await("the registration", () -> server.isRegistered("1003"));
        peer = new SipPeer("1004", "pass1004", sipPort);
        assertEquals(200, peer.register().getStatusCode());

        // GPS off and on again
        command("cmt/np", "$$001000{0}");
        assertFalse(sp.getBoolean("gps_open", true));
        command("cmt/np", "$$001000{1}");
        assertTrue(sp.getBoolean("gps_open", false));

        // config update: the FTP config job starts
        command("cmt/np", "$$updateTermConfig{1}");
        assertEquals("com.dordetia.jsoa.apkConfigUpdate_ftp", startedService(com.dordetia.service.VideoUpLoadIntentService.class).getAction());

        // sound clips: fetched by the scan the session started, played on command
        File bell = new File(JsoaConst.SDCARD + "/dordetia/daotiao/sound/bell.wav");
        await("the sound clip", () -> bell.length() == 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(bell)), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        command("text/vg", "$$soundPlay{\"name\":\"bell.wav\",\"duration\":1}");
        await("the clip to play", () -> players.stream().anyMatch(m -> m.isPlaying() && m.isLooping()));

        // background audio: the music service fetches the file and tells the sender its state
        command("cmt/np", "$$audio_bc{fileName:song.mp3,state:1}");
        Intent music = startedService(MusicPlayerService.class);
        assertEquals("song.mp3", music.getStringExtra("fileName"));
        assertEquals(1, music.getIntExtra("state", -1));
        Robolectric.buildService(MusicPlayerService.class, music).create().startCommand(0, 1);
        assertNotNull(peer.await("MESSAGE $$audio_bc{state:1}", 5000));
        await("the audio file", () -> new File(JsoaConst.DOWNLOAD_AUDIO_PATH, "song.mp3").length() == 3);

        // contacts resync: the address book the server keeps for the terminal replaces the local one
        new java.net.URL("http://127.0.0.1:" + httpPort + "/smallApps/generator/localLinkman/add?sip_account=1003&num=1001&name=Zhao")
                .openStream().close();
        command("cmt/np", "$$000300");
        await("the contact", () -> DBHelper.getInstance().getLocalContactsByAddSipNumber("1003").size() == 1);

        // clear data: the chat kept so far goes
        command("text/plain", "hello");
        assertTrue(count() > 0);
        command("cmt/np", "$$clearAppData{1}");
        assertEquals(0, count());

        // exit: the terminal logs out
        command("cmt/np", "$$exitApp{1}");
        await("the logout", () -> !server.isRegistered("1003"));
    }

    private int count() {
        try (Cursor c = DBHelper.getInstance().getAllInformation("1004")) {
            return c.getCount();
        }
    }
}
