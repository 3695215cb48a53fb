package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.util.AppUtil;
import java.util.concurrent.CompletableFuture;
import javax.sip.message.Response;
import org.junit.Test;
import org.junit.runner.RunWith;

/** With duplexHalf set, an answered call (made or taken) shows the push-to-talk view, idle, instead of the talking view. */
@RunWith(AppTestRunner.class)
public class HalfDuplexCallTest {
    @Test
    public void answeredCallShowsThePttView() throws Exception {
        CallScreens s = new CallScreens();
        try {
            s.app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putBoolean("duplexHalf", true).commit();
            AppUtil.startSingleCall(s.main, "outAudioCall", "1004");
            SingleCallActivity call = s.open(SingleCallActivity.class);
            assertNotNull(s.peer.await("INVITE", 5000));
            assertTrue("ptt view", CallScreens.waitFor(() -> CallScreens.shown(call) instanceof PttDialFragment));
            assertEquals(s.app.getString(R.string.ptt_leisure), ((TextView) call.findViewById(R.id.dial_talking_state)).getText().toString());
            call.findViewById(R.id.iv_hang_up).performClick();
            assertNotNull(s.peer.await("BYE", 5000));
            assertTrue(s.closes(call));

            // a taken call, once answered, keeps the push-to-talk view too
            CompletableFuture<Response> answer = s.callFromPeer();
            SingleCallActivity taken = s.open(SingleCallActivity.class);
            taken.findViewById(R.id.iv_dial_take_call).performClick();
            assertEquals(200, answer.get().getStatusCode());
            TextView state = taken.findViewById(R.id.dial_talking_state);
            assertTrue("answer taken", CallScreens.waitFor(() -> s.app.getString(R.string.ptt_leisure).equals(state.getText().toString())));
            assertTrue("ptt view kept", CallScreens.shown(taken) instanceof PttDialFragment);
            taken.findViewById(R.id.iv_hang_up).performClick();
            assertNotNull(s.peer.await("BYE", 5000));
        } finally {
            s.stop();
        }
    }
}
