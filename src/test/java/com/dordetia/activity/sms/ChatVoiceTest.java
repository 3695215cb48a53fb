package com.dordetia.activity.sms;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Holding the talk button records a voice message; on release it goes up by FTP and is offered, its length in front of its name. */
@RunWith(AppTestRunner.class)
public class ChatVoiceTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static MotionEvent touch(int action, View v) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        return MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action,
                at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0);
    }

    @Test
    public void heldTalkButtonSendsAVoiceMessage() throws Exception {
        app.loggedIn();
        app.main.startActivity(new Intent(app.main, ExpertChartActivity.class).putExtra("sender", "1004"));
        Activity chat = app.open(ExpertChartActivity.class);
        chat.findViewById(R.id.add_file).performClick(); // voice mode
        ShadowLooper.idleMainLooper();
        View talk = chat.findViewById(R.id.ly_click_to_talk);
        assertTrue(talk.getWidth() > 0);
        chat.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, talk));
        // The host has no microphone: the recorder's output file gets the sound a device would have written.
        Object composer = field(((ExpertChartActivity) chat).getSupportFragmentManager().getFragments().get(0), "composer");
        MediaRecorder recorder = (MediaRecorder) field(field(composer, "audioRecorder"), "recorder");
        try (FileOutputStream out = new FileOutputStream(Shadows.shadowOf(recorder).getOutputPath())) {
            out.write(new byte[2048]);
        }
        Thread.sleep(1100);
        chat.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, talk));
        String offer = app.peerGot("MESSAGE");
        assertNotNull("no voice offer", offer);
        assertTrue(offer, offer.matches("MESSAGE \\$\\$f\\{1_\\d{8}_\\d{6}\\.mp3\\}"));
        assertTrue(new File(app.ftpRoot, "1001/opt/pic/" + offer.substring(12, offer.length() - 1)).exists());
    }
}
