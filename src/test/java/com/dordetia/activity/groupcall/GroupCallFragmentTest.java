package com.dordetia.activity.groupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.domian.JsoaConst;
import com.dordetia.jsoa.sip.core.CallManager;
import com.dordetia.jsoa.sip.core.State;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** The PTT screen (group tab index 0) with its status notification and talk-right beep, against the stand-in server. */
@RunWith(AppTestRunner.class)
public class GroupCallFragmentTest {

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 1, 1, 0));
    }

    @Test
    public void holdTalkReleaseHearAndExit() throws Exception {
        final List<DataSource> played = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(ds -> {
            played.add(ds);
            return new ShadowMediaPlayer.MediaInfo(100, 0);
        });
        try (final GroupTab t = GroupTab.login()) {
            assertTrue(t.shown() instanceof GroupCallFragment);
            final TextView group = t.main.findViewById(R.id.tv_current_group);
            final TextView state = t.main.findViewById(R.id.ptt_state);
            final TextView dial = t.main.findViewById(R.id.tv_ptt_dial);
            final View timer = t.main.findViewById(R.id.tv_ptt_dial_time);
            final NotificationManager nm = (NotificationManager) t.app.getSystemService(Context.NOTIFICATION_SERVICE);
            GroupTab.until("default group shown", () -> "Field".equals(group.getText().toString()));
            GroupTab.until("free shown", () -> t.app.getString(R.string.ptt_leisure).equals(state.getText().toString()));

            touch(t.main.findViewById(R.id.ptt_button), MotionEvent.ACTION_DOWN);
            GroupTab.until("talking shown", () -> "1003".equals(t.server.talker("9002"))
                    && t.app.getString(R.string.ptt_talking).equals(dial.getText().toString()) && timer.getVisibility() == View.VISIBLE
                    && t.app.getString(R.string.singlecall_talking_haveright).equals(text(nm)));
            DataSource beep = DataSource.toDataSource(t.app, Uri.parse("android.resource://" + t.app.getPackageName() + "/" + R.raw.tiptonesound));
            GroupTab.until("talk-right beep", () -> played.contains(beep));

            Intent tap = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(JsoaConst.NOTIFY_PTT_ID).contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
            assertEquals("PTT", tap.getStringExtra("type"));

            touch(t.main.findViewById(R.id.ptt_button), MotionEvent.ACTION_UP);
            GroupTab.until("freed", () -> t.server.talker("9002") == null
                    && t.app.getString(R.string.ptt_leisure).equals(state.getText().toString()) && timer.getVisibility() != View.VISIBLE
                    && t.app.getString(R.string.ptt_leisure).equals(text(nm)));

            t.peerTalks();
            GroupTab.until("listening to Li", () -> (t.app.getString(R.string.head_talk) + "Li").equals(state.getText().toString())
                    && t.app.getString(R.string.msg_call_stat_listening_ims).equals(dial.getText().toString()) && text(nm).endsWith("Li"));
            t.peerLeaves();
            GroupTab.until("free again", () -> t.app.getString(R.string.ptt_leisure).equals(state.getText().toString()));

            // the PTT key's default broadcasts (no key actions in the device config) take and free the floor too
            t.app.sendBroadcast(new Intent(JsoaConst.PTT_KEY_DOWN_INTENT));
            GroupTab.until("key talking", () -> "1003".equals(t.server.talker("9002"))
                    && t.app.getString(R.string.ptt_talking).equals(dial.getText().toString()));
            t.app.sendBroadcast(new Intent(JsoaConst.PTT_KEY_UP_INTENT));
            GroupTab.until("key freed", () -> t.server.talker("9002") == null
                    && t.app.getString(R.string.ptt_leisure).equals(state.getText().toString()) && timer.getVisibility() != View.VISIBLE
                    && t.app.getString(R.string.ptt_leisure).equals(text(nm)));

            t.main.findViewById(R.id.menu_exit_ptt_button_include).performClick();
            GroupTab.until("left the group call", () -> CallManager.getGroupState() == State.NONE && state.getVisibility() != View.VISIBLE
                    && t.main.findViewById(R.id.menu_exit_ptt_button_include).getVisibility() != View.VISIBLE
                    && t.app.getString(R.string.button_groupcall).equals(text(nm)));
        } finally {
            ShadowMediaPlayer.resetStaticState();
        }
    }

    private static String text(NotificationManager nm) {
        Notification n = Shadows.shadowOf(nm).getNotification(JsoaConst.NOTIFY_PTT_ID);
        return n == null ? null : String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
    }
}
