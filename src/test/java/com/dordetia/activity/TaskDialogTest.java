package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import com.dordetia.activity.discover.DiscoverActivity;
import com.dordetia.activity.discover.DiscoverRoutingListActivity;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** A delivered task or dispatch: the badge, the dialog, and its confirm opening the discover screens. */
@RunWith(AppTestRunner.class)
public class TaskDialogTest {
    private static Dialog deliver(String eventId, String title, String type) {
        CmaSipPhoneHelper.getInstance().getGlobalListener().onDeliverRefresn(eventId, "d-" + eventId, title, type);
        ShadowLooper.idleMainLooper();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void deliveredTaskAndDispatch() throws Exception {
        ShellRun run = new ShellRun();
        try {
            MainActivity main = run.toMain();
            Dialog task = deliver("e1", "Inspect pump 3", "task");
            assertEquals(View.VISIBLE, main.findViewById(R.id.new_discover_bottom).getVisibility());
            assertTrue(task.isShowing());
            assertEquals("Inspect pump 3", ((TextView) task.findViewById(R.id.tv_standard_job_name_dialog)).getText().toString());
            task.findViewById(R.id.tv_standard_job_confirm_dialog).performClick();
            Intent open = run.next(DiscoverActivity.class);
            assertEquals("e1", open.getStringExtra("eventId"));
            assertEquals("d-e1", open.getStringExtra("dataId"));
            assertEquals("127.0.0.1:" + run.httpPort, open.getStringExtra("ip_port"));
            ShadowLooper.idleMainLooper();
            assertEquals(View.GONE, main.findViewById(R.id.new_discover_bottom).getVisibility());

            deliver("e2", "Patrol river", "dispatch").findViewById(R.id.tv_standard_job_confirm_dialog).performClick();
            run.next(DiscoverRoutingListActivity.class);

            // a dispatch without an event id, then the same task twice: each dialog has its title
            deliver(null, "Patrol lake", "dispatch");
            deliver("e3", "Check gate 2", "task");
            Dialog again = deliver("e3", "Check gate 2", "task");
            assertEquals("Check gate 2", ((TextView) again.findViewById(R.id.tv_standard_job_name_dialog)).getText().toString());
        } finally {
            run.stop();
        }
    }
}
