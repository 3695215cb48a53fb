package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertTrue;

import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.util.AppUtil;
import org.junit.Test;
import org.junit.runner.RunWith;

/** A call the other side refuses with 486: the busy tone plays, then the call screen closes by itself. */
@RunWith(AppTestRunner.class)
public class BusyCallTest {
    @Test
    public void busyCalleePlaysTheBusyToneAndCloses() throws Exception {
        CallScreens s = new CallScreens();
        try {
            s.peer.answerCalls = false;
            AppUtil.startSingleCall(s.main, "outAudioCall", "1004");
            SingleCallActivity call = s.open(SingleCallActivity.class);
            assertTrue("busy tone", CallScreens.waitFor(() -> s.playing(s.tone(R.raw.busy))));
            assertTrue("closes", s.closes(call));
            assertTrue("tone stops", CallScreens.waitFor(() -> !s.playing(s.tone(R.raw.busy))));
        } finally {
            s.stop();
        }
    }
}
