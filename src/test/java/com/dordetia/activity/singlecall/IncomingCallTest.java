package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.media.RingtoneManager;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import java.util.concurrent.CompletableFuture;
import javax.sip.message.Response;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A call from the other terminal: the app rings and opens the incoming-call screen; answered, then hung up. */
@RunWith(AppTestRunner.class)
public class IncomingCallTest {
    @Test
    public void incomingCallRingsIsAnsweredAndHungUp() throws Exception {
        CallScreens s = new CallScreens();
        try {
            CompletableFuture<Response> answer = s.callFromPeer();
            SingleCallActivity call = s.open(SingleCallActivity.class);
            assertEquals("incomeAudioCall", call.getIntent().getStringExtra("callType"));
            assertTrue(CallScreens.shown(call) instanceof IncomeCallFragment);
            assertEquals("Li", ((TextView) call.findViewById(R.id.dial_talking_contacts)).getText().toString());
            assertTrue("ringing", CallScreens.waitFor(() -> s.playing(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))));

            call.findViewById(R.id.iv_dial_take_call).performClick();
            assertEquals(200, answer.get().getStatusCode());
            assertTrue("talking view", CallScreens.waitFor(() -> CallScreens.shown(call) instanceof TalkingCallFragment));
            assertTrue("ringing ends", CallScreens.waitFor(() -> !s.playing(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE))));

            call.findViewById(R.id.iv_hang_up).performClick();
            assertNotNull(s.peer.await("BYE", 5000));
            assertTrue(s.closes(call));
        } finally {
            s.stop();
        }
    }
}
