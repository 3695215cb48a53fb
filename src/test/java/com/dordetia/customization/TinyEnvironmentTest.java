package com.dordetia.customization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.media.AudioManager;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.domian.JsoaConst;
import com.dordetia.sip.SipPeer;
import java.io.File;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The music box (pref TinyEnvironment) answering the console's volume queries and settings sent by SIP MESSAGE. */
@RunWith(AppTestRunner.class)
public class TinyEnvironmentTest {
    private ShellRun run;
    private SipPeer peer;

    @After
    public void stop() {
        if (peer != null) {
            peer.close();
        }
        run.stop();
    }

    @Test
    public void theConsoleReadsAndSetsTheVolume() throws Exception {
        run = new ShellRun();
        run.prefs.edit().putBoolean("TinyEnvironment", true).commit();
        run.session("1003", "pass1003");
        peer = new SipPeer("1004", "pass1004", run.sipPort);
        assertEquals(200, peer.register().getStatusCode());
        peer.textType = "cmt/np";
        AudioManager am = (AudioManager) run.app.getSystemService(Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);

        assertEquals(200, peer.send("MESSAGE", "1003", null, null, "$$5683:{\"getVoiceValue\":1,\"getPlayStatus\":1}").getStatusCode());
        String reply = peer.await("MESSAGE $$5684", 5000);
        assertNotNull(reply);
        assertTrue(reply, reply.contains("\"VoiceValue\":\"4," + am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + "\""));

        assertEquals(200, peer.send("MESSAGE", "1003", null, null, "$$5685:{\"setVoiceValue\":2}").getStatusCode());
        assertNotNull(peer.await("MESSAGE $$5686", 5000));
        assertEquals(2, am.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aSongThePlayerCannotOpenLeavesTheServiceRunning() throws Exception {
        run = new ShellRun();
        run.prefs.edit().putBoolean("TinyEnvironment", true).commit();
        File sound = new File(JsoaConst.SDCARD + "/dordetia/TinyEnvironment/sound");
        sound.mkdirs();
        File song = new File(sound, "song.mp3");
        Files.write(song.toPath(), new byte[64]);
        try {
            run.session("1003", "pass1003"); // the session service starts the box, which tries the song
        } finally {
            song.delete();
        }
    }
}
