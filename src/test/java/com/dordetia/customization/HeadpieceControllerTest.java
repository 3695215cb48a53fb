package com.dordetia.customization;

import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.hardware.Camera;
import android.view.KeyEvent;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.ShellRun;
import com.dordetia.customization.common.HeadPiece_Utils.Lighting;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.utils.Flytek;
import java.io.File;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/** The head-piece that the session service starts: its keys (PTT, photo) and a spoken command (torch). */
@RunWith(AppTestRunner.class)
public class HeadpieceControllerTest {
    private ShellRun run;

    private void key(int code, boolean down) {
        run.app.sendBroadcast(new Intent("android.intent.action.ACTION_HF_KEYCODE").putExtra("hf_keycode", code).putExtra("hf_down", down));
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
    }

    @Test
    public void keysAndSpokenCommands() throws Exception {
        run = new ShellRun();
        try {
            run.prefs.edit().putBoolean("isOpenHeadpiece_light", true).commit();
            Flytek.init(run.app); // what MyApplication does when openTTS is on
            ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
            run.login(run.start(), "1003", "pass1003");
            run.open(MainActivity.class);
            ShellRun.await("the group", () -> String.valueOf(CmaSipPhoneHelper.getInstance().getSipPhoneImpl().getCurrentGroup()).contains("9002"));

            // right key: push to talk in the current group
            key(KeyEvent.KEYCODE_DPAD_RIGHT, true);
            ShellRun.await("the floor", () -> "1003".equals(run.server.talker("9002")));
            key(KeyEvent.KEYCODE_DPAD_RIGHT, false);
            ShellRun.await("the floor freed", () -> run.server.talker("9002") == null);

            // up key, short press: a photo handed to the upload service as a local picture
            key(KeyEvent.KEYCODE_DPAD_UP, true);
            key(KeyEvent.KEYCODE_DPAD_UP, false);
            Intent[] upload = {null};
            ShellRun.await("the picture upload", () -> {
                for (Intent s; (s = run.host.getNextStartedService()) != null; ) {
                    upload[0] = "com.dordetia.jsoa.uploadPicture".equals(s.getAction()) ? s : upload[0];
                }
                return upload[0] != null;
            });
            assertTrue("local".equals(upload[0].getStringExtra("mode")) && new File(upload[0].getStringExtra("filePath")).isFile());

            // "turn the light on", as the recogniser hears it
            CmaSipPhoneHelper.getInstance().getGlobalListener().onResult("打开照明", true);
            assertTrue(Lighting.isLighting);
            ShellRun.await("the prompt", () -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.equals("speak: Light on")));
        } finally {
            run.stop();
        }
    }
}
