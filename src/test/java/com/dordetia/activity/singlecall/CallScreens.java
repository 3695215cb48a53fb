package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.ShellRun;
import com.dordetia.sip.SipPeer;
import com.dordetia.stubserver.DispatchServer;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import javax.sip.message.Response;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Test helper (not a test): the stand-in server, the app logged in as 1003 through its own screens and a second
 * terminal, SipPeer 1004 ("Li"), as StartLoginTest does it; then the single tab's screens as the app opens them.
 */
class CallScreens {
    final DispatchServer server;
    final SipPeer peer;
    final Application app;
    final ShadowApplication host;
    final MainActivity main;
    final int httpPort;
    /** Every MediaPlayer the app made: the tones it plays are seen through them. */
    private final Map<Activity, ActivityController<?>> opened = new HashMap<>();
    final List<MediaPlayer> players = new CopyOnWriteArrayList<>();

    CallScreens() throws Exception {
        ShellRun run = new ShellRun();
        httpPort = run.httpPort;
        server = run.server;
        app = run.app;
        host = run.host;
        for (int raw : new int[] {R.raw.busy, R.raw.dudu, R.raw.unv}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, tone(raw)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE)),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        // the tones play on the DTMF stream, and only when it is not silent
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_DTMF, 5, 0);
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        run.login(run.start(), "1003", "pass1003");
        main = open(MainActivity.class);
        peer = new SipPeer("1004", "pass1004", run.sipPort);
        assertEquals(200, peer.register().getStatusCode());
    }

    /** Creates the activity the app asked for, and the services it started, as the system would. */
    <T extends Activity> T open(Class<T> expected) throws Exception {
        Intent[] next = {null};
        waitFor(() -> { // intents with no component are the system's to handle
            for (next[0] = host.getNextStartedActivity(); next[0] != null && next[0].getComponent() == null; ) {
                System.out.println("(left to the system) " + next[0]);
                next[0] = host.getNextStartedActivity();
            }
            return next[0] != null;
        });
        assertNotNull("nothing opened " + expected.getSimpleName(), next[0]);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        ActivityController<T> c = Robolectric.buildActivity(expected, next[0]).setup();
        T a = c.get();
        opened.put(a, c);
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        return a;
    }

    /** The peer calls the app; the future holds the final answer it gets. */
    CompletableFuture<Response> callFromPeer() {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return peer.send("INVITE", "1003", null, null, peer.sdp());
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    Uri tone(int raw) {
        return Uri.parse("android.resource://" + app.getPackageName() + "/" + raw);
    }

    /** Whether a player of the app plays this sound now. */
    boolean playing(Uri sound) {
        DataSource source = DataSource.toDataSource(app, sound);
        for (MediaPlayer p : players) {
            if (source.equals(Shadows.shadowOf(p).getDataSource()) && p.isPlaying()) {
                return true;
            }
        }
        return false;
    }

    /** Waits until the activity finishes itself, then lets the system destroy it; false if it never finishes. */
    boolean closes(Activity a) throws InterruptedException {
        if (!waitFor(a::isFinishing)) {
            return false;
        }
        opened.remove(a).pause().stop().destroy();
        return true;
    }

    /** Runs the main looper, its delayed tasks seeing the time pass, until the condition holds (at most 15 s). */
    static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return true;
            }
        }
        return false;
    }

    /** Taps the single tab and returns the fragment it shows. */
    Fragment singleTab() {
        main.findViewById(R.id.menu_singlecall).performClick();
        return shown(main);
    }

    static Fragment shown(Activity a) {
        a.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return a.getFragmentManager().findFragmentById(a instanceof MainActivity ? R.id.fragmentContainer : R.id.ll_dial_bottom);
    }

    void stop() {
        peer.close();
        server.stop();
    }
}
