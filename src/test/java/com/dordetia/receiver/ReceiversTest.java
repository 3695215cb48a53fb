package com.dordetia.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.BatteryManager;
import android.view.KeyEvent;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.ShellRun;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.State;
import com.dordetia.sip.SipPeer;
import com.dordetia.util.AppUtil;
import com.dordetia.utils.CmaCustomDefaultConfig;
import org.junit.AfterClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * Broadcast receivers, each reached by its broadcast: the manifest ones, and those the SIP session registers once
 * the terminal (1003) is registered with the stand-in dispatch server; 1004 is a second terminal.
 */
@RunWith(AppTestRunner.class)
public class ReceiversTest {
    private static ShellRun run;
    private static SipPeer peer;
    private static Application app;

    private static void send(Intent i) {
        app.sendBroadcast(i);
        ShadowLooper.idleMainLooper();
    }

    /** Server, peer and app, then a login through the app's screens. */
    private static void loggedIn() throws Exception {
        run = new ShellRun();
        app = run.app;
        run.prefs.edit().putString("sosAction", "com.zdzt.SOS_KEY").commit();
        run.login(run.start(), "1003", "pass1003");
        run.open(MainActivity.class);
        ShellRun.await("the session's receivers", () -> shadowOf(app).getRegisteredReceivers().stream()
                .anyMatch(w -> w.broadcastReceiver instanceof BatteryChangedReceiver));
        peer = new SipPeer("1004", "pass1004", run.sipPort);
        assertEquals(200, peer.register().getStatusCode());
    }

    @AfterClass
    public static void stop() {
        if (peer != null) {
            peer.close();
        }
        if (run != null) {
            run.stop();
        }
    }

    /** The receivers the session registers, one after the other on one login (the app is new for every test). */
    @Test
    public void sessionReceiversAnswerTheirBroadcasts() throws Exception {
        loggedIn();
        batteryLevelIsKept();
        everySecondSosKeyPressCallsTheSosNumberAndTheMediaButtonEndsIt();
        mediaNextRaisesTheRingVolume();
        staticEthernetSettingsAreSaved();
        headsetAndHomeKeyAreNoted();
        aNetworkThatComesBackRestartsTheUpdateChecks();
        theEndOfARecordingUploadsTheVideos();
        anAccountFromOutsideLogsIn();
    }

    private void theEndOfARecordingUploadsTheVideos() throws Exception {
        run.prefs.edit().putBoolean("isUploadVideo", true).commit();
        while (shadowOf(app).getNextStartedService() != null) { }
        send(new Intent("com.dordetia.jsoa.CloseRecordVideo").setPackage(app.getPackageName()));
        assertEquals("com.dordetia.jsoa.uploadVideo", shadowOf(app).getNextStartedService().getAction());
    }

    private void batteryLevelIsKept() throws Exception {
        send(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 40).putExtra("scale", 200)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        assertEquals(20, AppUtil.batteryLevel);
        assertFalse(AppUtil.charging);
    }

    private void everySecondSosKeyPressCallsTheSosNumberAndTheMediaButtonEndsIt() throws Exception {
        CmaCustomDefaultConfig.strSosNumber = "1004";
        Intent sos = new Intent("com.zdzt.SOS_KEY").putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, 0));
        send(sos);
        send(sos);
        ShellRun.await("the INVITE", () -> peer.await("INVITE", 100) != null);
        ShellRun.await("the call to be taken", () -> CallManager.getAudioCallState() == State.IN_OUTBOUND_CALL);
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_PAUSE)));
        ShellRun.await("the BYE", () -> peer.await("BYE", 100) != null);
    }

    private void mediaNextRaisesTheRingVolume() throws Exception {
        AudioManager am = (AudioManager) app.getSystemService(android.content.Context.AUDIO_SERVICE);
        am.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        send(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT,
                new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT)));
        assertEquals(4, am.getStreamVolume(AudioManager.STREAM_RING));
    }

    private void staticEthernetSettingsAreSaved() throws Exception {
        send(new Intent("com.zdzt.ETHNET_STATIC").putExtra("com.zdzt.ETHNET_STATIC.ip", "192.0.2.5")
                .putExtra("com.zdzt.ETHNET_STATIC.gateway", "192.0.2.1").putExtra("com.zdzt.ETHNET_STATIC.netmask", "255.255.255.0"));
        assertEquals("192.0.2.5", app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).getString("eth_ip", null));
    }

    private void headsetAndHomeKeyAreNoted() throws Exception {
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1));
        assertTrue(JsoaGlobalVar.isHeadset);
        send(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 0));
        assertFalse(JsoaGlobalVar.isHeadset);
        JsoaGlobalVar.ifHomeKey = false;
        send(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        assertTrue(JsoaGlobalVar.ifHomeKey);
    }

    private void aNetworkThatComesBackRestartsTheUpdateChecks() throws Exception {
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        assertTrue(JsoaGlobalVar.network_error);
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putString("updateTerminalVersionMode", "ftp").commit();
        JsoaGlobalVar.network_unreachable = true;
        while (shadowOf(app).getNextStartedService() != null) { }
        send(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertFalse(JsoaGlobalVar.network_error);
        Intent update = shadowOf(app).getNextStartedService();
        assertEquals("com.dordetia.jsoa.systemUpdate", update.getAction());
        assertEquals("ftp", update.getStringExtra("mode"));
    }

    private void anAccountFromOutsideLogsIn() throws Exception {
        send(new Intent("com.zdzt.SIPCONFIG").putExtra("username", "1002").putExtra("password", "pass1002")
                .putExtra("server", "127.0.0.1").putExtra("serverPort", String.valueOf(run.sipPort))
                .putExtra("org_port", String.valueOf(run.httpPort)));
        ShellRun.await("1002 to register", () -> run.server.isRegistered("1002"));
        assertEquals("1002", app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).getString("username", null));
    }
}
