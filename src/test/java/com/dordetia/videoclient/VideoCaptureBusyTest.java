package com.dordetia.videoclient;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.mediastream.VideoCallBase;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The capture screen dials a peer that is busy (486): the busy tone plays and the screen closes 5 s later. */
@RunWith(AppTestRunner.class)
public class VideoCaptureBusyTest extends VideoCallBase {

    @Test
    public void busyPeerGivesTheBusyToneAndClosesTheCaptureScreen() throws Exception {
        loggedIn();
        peer.answerCalls = false;
        Context app = RuntimeEnvironment.getApplication();
        DataSource busy = DataSource.toDataSource(app, Uri.parse("android.resource://" + app.getPackageName() + "/" + com.dordetia.jsoa.R.raw.busy));
        ShadowMediaPlayer.addMediaInfo(busy, new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the tones play on the DTMF stream, and only when it is not silent
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_DTMF, 5, 0);
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Activity capture = dialFromContact();
        assertTrue(peerGot("INVITE").contains("m=video"));
        boolean busyTone = false;
        for (long end = System.currentTimeMillis() + 5000; !busyTone && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            for (ShadowMediaPlayer p : new ArrayList<>(players)) {
                busyTone |= busy.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.STARTED;
            }
        }
        assertTrue("no busy tone", busyTone);
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertTrue(capture.isFinishing());
    }
}
