package com.dordetia.tts;

import static org.junit.Assert.assertTrue;

import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoginActivity;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.ShellRun;
import com.dordetia.sip.SipPeer;
import com.dordetia.utils.Flytek;
import java.util.concurrent.Callable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLog;

/** Spoken prompts: login ok, group joined, and speech cut short by an incoming call. */
@RunWith(AppTestRunner.class)
public class TtsManagerTest {
    private static Callable<Boolean> spoken(String text) {
        return () -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.equals("speak: " + text));
    }

    @Test
    public void promptsAndStopOnIncomingCall() throws Exception {
        ShellRun run = new ShellRun();
        SipPeer peer = null;
        try {
            String longJoined = "group joined " + new String(new char[400]).replace('\0', '.');
            run.prefs.edit().putBoolean("openTTS", true)
                    .putString("tts_login_ok", "login ok").putString("tts_change_group_ok", longJoined).commit();
            // what MyApplication.onCreate does when openTTS is on
            TtsManager.init();
            Flytek.init(run.app);

            LoginActivity login = run.start();
            run.login(login, "1001", "pass1001");
            MainActivity main = run.open(MainActivity.class);
            ShellRun.await("login ok prompt", spoken("login ok"));
            ShellRun.await("group joined prompt", spoken("Dispatch," + longJoined));
            assertTrue(Flytek.isSpeaking());

            peer = new SipPeer("1002", "pass1002", run.sipPort);
            peer.register();
            SipPeer caller = peer;
            new Thread(() -> {
                try {
                    caller.send("INVITE", "1001", null, null, caller.sdp());
                } catch (Exception e) {
                    // the call's outcome is not part of this test
                }
            }).start();
            ShellRun.await("speech stopped by the incoming call", () -> !Flytek.isSpeaking());
        } finally {
            if (peer != null) {
                peer.close();
            }
            run.stop();
        }
    }
}
