package com.dordetia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.services.MusicPlayerService;
import com.dordetia.sip.SipPeer;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
    private ShellRun run;
    private SipPeer peer;
    private Application app;

    /** 1004 sends the text with the content type; the terminal answers 200. */
    private void command(String type, String text) throws Exception {
        peer.textType = type;
        assertEquals(200, peer.send("MESSAGE", "1003", null, null, text).getStatusCode());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /** Waits for the app to start the service and gives its intent. */
    private Intent startedService(Class<?> c) throws Exception {
        Intent[] found = new Intent[1];
        ShellRun.await(c.getSimpleName(), () -> {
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
        run.stop();
    }

    @Test
    public void commandsFromAnotherTerminalAreCarriedOut() throws Exception {
        run = new ShellRun();
        Files.write(new File(run.ftpRoot, "1003/uploadfiles/soundEf/bell.wav").toPath(), new byte[] {1, 2});
        Files.write(new File(run.ftpRoot, "1003/opt/pic/song.mp3").toPath(), new byte[] {3, 4, 5});
        app = run.app;
        SharedPreferences sp = run.prefs;
        CmaCustomDefaultConfig.strSoundPlay = "true"; // config "Sound-broadcast": fetch the sound clips at start
        run.session("1003", "pass1003");
        peer = new SipPeer("1004", "pass1004", run.sipPort);
        assertEquals(200, peer.register().getStatusCode());

        // GPS off and on again
        command("cmt/np", "$$001000{0}"); // carried out on the SIP message thread after the 200
        ShellRun.await("GPS off", () -> !sp.getBoolean("gps_open", true));
        command("cmt/np", "$$001000{1}");
        ShellRun.await("GPS on", () -> sp.getBoolean("gps_open", false));

        // config update: the FTP config job starts (the service's other jobs, such as the program list, may start beside it)
        command("cmt/np", "$$updateTermConfig{1}");
        ShellRun.await("the FTP config job", () -> {
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                if (i.getComponent().getClassName().equals(com.dordetia.service.VideoUpLoadIntentService.class.getName())
                        && "com.dordetia.jsoa.apkConfigUpdate_ftp".equals(i.getAction())) {
                    return true;
                }
            }
            return false;
        });

        // sound clips: fetched by the scan the session started, played on command
        File bell = new File(JsoaConst.SDCARD + "/dordetia/daotiao/sound/bell.wav");
        ShellRun.await("the sound clip", () -> bell.length() == 2);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.fromFile(bell)), new ShadowMediaPlayer.MediaInfo(500, 0));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((p, s) -> players.add(p));
        command("text/vg", "$$soundPlay{\"name\":\"bell.wav\",\"duration\":1}");
        ShellRun.await("the clip to play", () -> players.stream().anyMatch(m -> m.isPlaying() && m.isLooping()));

        // background audio: the music service fetches the file and tells the sender its state
        command("cmt/np", "$$audio_bc{fileName:song.mp3,state:1}");
        Intent music = startedService(MusicPlayerService.class);
        assertEquals("song.mp3", music.getStringExtra("fileName"));
        assertEquals(1, music.getIntExtra("state", -1));
        Robolectric.buildService(MusicPlayerService.class, music).create().startCommand(0, 1);
        assertNotNull(peer.await("MESSAGE $$audio_bc{state:1}", 5000));
        ShellRun.await("the audio file", () -> new File(JsoaConst.DOWNLOAD_AUDIO_PATH, "song.mp3").length() == 3);

        // contacts resync: the address book the server keeps for the terminal replaces the local one
        new java.net.URL("http://127.0.0.1:" + run.httpPort + "/smallApps/generator/localLinkman/add?sip_account=1003&num=1001&name=Zhao")
                .openStream().close();
        command("cmt/np", "$$000300");
        ShellRun.await("the contact", () -> DBHelper.getInstance().getLocalContactsByAddSipNumber("1003").size() == 1);

        // clear data: the chat kept so far goes
        command("text/plain", "hello");
        ShellRun.await("the chat kept", () -> count() > 0);
        command("cmt/np", "$$clearAppData{1}");
        ShellRun.await("the chat gone", () -> count() == 0);

        // exit: the terminal logs out
        command("cmt/np", "$$exitApp{1}");
        ShellRun.await("the logout", () -> !run.server.isRegistered("1003"));
    }

    private int count() {
        try (Cursor c = DBHelper.getInstance().getAllInformation("1004")) {
            return c.getCount();
        }
    }
}
