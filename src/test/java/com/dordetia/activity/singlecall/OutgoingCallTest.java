package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.util.AppUtil;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Dial pad to an answered audio call: ringback, talking view, in-call keypad, hang-up, and the call in the log;
 * a call answered with no ringing before it stays up. */
@RunWith(AppTestRunner.class)
public class OutgoingCallTest {
    @Test
    public void dialPadCallIsAnsweredAndHungUp() throws Exception {
        CallScreens s = new CallScreens();
        try {
            SingleCallFragment pad = (SingleCallFragment) s.singleTab();
            for (int key : new int[] {R.id.keyboard_one, R.id.keyboard_zero, R.id.keyboard_zero, R.id.keyboard_four}) {
                pad.getView().findViewById(key).performClick();
            }
            assertEquals("1004", ((EditText) pad.getView().findViewById(R.id.dial_number)).getText().toString());
            s.peer.ringMs = 1500;
            pad.getView().findViewById(R.id.common_dial).performClick();
            SingleCallActivity call = s.open(SingleCallActivity.class);
            assertTrue(CallScreens.shown(call) instanceof StartCallFragment);
            assertNotNull(s.peer.await("INVITE", 5000));
            NotificationManager notices = (NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertNotNull("ongoing-call notice", Shadows.shadowOf(notices).getNotification(3));
            assertTrue("ringback", CallScreens.waitFor(() -> s.playing(s.tone(R.raw.dudu))));
            assertTrue("talking view", CallScreens.waitFor(() -> CallScreens.shown(call) instanceof TalkingCallFragment));
            assertTrue("ringback ends", CallScreens.waitFor(() -> !s.playing(s.tone(R.raw.dudu))));

            call.findViewById(R.id.iv_keyboard).performClick();
            call.findViewById(R.id.button5).performClick();
            call.findViewById(R.id.buttonstar).performClick();
            assertTrue(CallScreens.waitFor(() -> "5*".equals(((EditText) call.findViewById(R.id.text_numbers)).getText().toString())));

            call.findViewById(R.id.iv_hang_up).performClick();
            assertNotNull(s.peer.await("BYE", 5000));
            assertTrue(s.closes(call));
            ListView log = (ListView) pad.getView().findViewById(R.id.lv_call_records);
            assertTrue("call log row", CallScreens.waitFor(() -> {
                pad.onResume();
                return log.getAdapter() != null && log.getAdapter().getCount() == 1;
            }));

            // a call answered with no ringing before it
            s.peer.ringFirst = false;
            AppUtil.startSingleCall(s.main, "outAudioCall", "1004");
            SingleCallActivity quick = s.open(SingleCallActivity.class);
            assertTrue("talking view", CallScreens.waitFor(() -> CallScreens.shown(quick) instanceof TalkingCallFragment));
            ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS); // past the 5 s check for an unconnected call
            assertFalse("call kept", quick.isFinishing());
            quick.findViewById(R.id.iv_hang_up).performClick();
            assertNotNull(s.peer.await("BYE", 5000));
        } finally {
            s.stop();
        }
    }
}
