package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;
import android.content.Context;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import android.database.Cursor;
import java.util.concurrent.CompletableFuture;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNotificationManager;

/** A call turned down on the incoming-call screen is a missed call: logged, noticed, badged; the call log clears both. */
@RunWith(AppTestRunner.class)
public class MissedCallTest {
    @Test
    public void rejectedCallIsLoggedAsMissedUntilTheLogIsShown() throws Exception {
        CallScreens s = new CallScreens();
        try {
            CompletableFuture.runAsync(() -> {
                try {
                    s.peer.send("INVITE", "1003", null, null, s.peer.sdp());
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            SingleCallActivity call = s.open(SingleCallActivity.class);
            call.findViewById(R.id.iv_hang_up).performClick();
            assertTrue(s.closes(call));

            ShadowNotificationManager notices = Shadows.shadowOf((NotificationManager) s.app.getSystemService(Context.NOTIFICATION_SERVICE));
            assertTrue("missed-call notice", CallScreens.waitFor(() -> notices.getNotification(4) != null));
            View badge = s.main.findViewById(R.id.new_single_call_bottom);
            assertTrue("missed-call badge", CallScreens.waitFor(() -> badge.getVisibility() == View.VISIBLE));
            try (Cursor log = DBHelper.getInstance().getCallLogsBySipUrl(BackResult.phone + "@" + BackResult.serverback, "1004")) {
                assertTrue(log.moveToFirst());
                assertEquals(CallLog.Calls.MISSED_TYPE, log.getInt(8));
            }

            SingleCallFragment pad = (SingleCallFragment) s.singleTab();
            assertTrue(CallScreens.waitFor(() -> badge.getVisibility() == View.GONE));
            assertEquals(null, notices.getNotification(4));
            assertEquals(1, ((ListView) pad.getView().findViewById(R.id.lv_call_records)).getAdapter().getCount());
        } finally {
            s.stop();
        }
    }
}
