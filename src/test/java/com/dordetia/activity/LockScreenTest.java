package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import com.dordetia.activity.lockscreen.GestureEditActivity;
import com.dordetia.activity.lockscreen.GestureVerifyActivity;
import com.dordetia.activity.safety.ClearLockActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** Locks on every screen: the remote lock cleared with the login password, and the gesture lock set twice then verified. */
@RunWith(AppTestRunner.class)
public class LockScreenTest {
    /** Draws a pattern through the nodes (0-8, row by row) on the gesture panel. */
    private static void draw(Activity a, int... nodes) {
        ShadowLooper.idleMainLooper();
        ViewGroup panel = (ViewGroup) a.findViewById(R.id.gesture_panel);
        long t = SystemClock.uptimeMillis();
        for (int k = 0; k < nodes.length; k++) {
            ViewGroup row = (ViewGroup) panel.getChildAt(nodes[k] / 3);
            View node = row.getChildAt(nodes[k] % 3);
            float x = node.getLeft() + node.getWidth() / 2f, y = row.getTop() + node.getTop() + node.getHeight() / 2f;
            panel.dispatchTouchEvent(MotionEvent.obtain(t, t, k == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
            if (k == nodes.length - 1) {
                panel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    @Test
    public void clearLockAndGestureLock() throws Exception {
        ShellRun run = new ShellRun();
        try {
            run.toMain();
            // what a remote $$showLock leaves behind; the next screen shown opens the lock screen
            run.prefs.edit().putBoolean("showLock", true).commit();
            Robolectric.buildActivity(AboutActivity.class).setup();
            ClearLockActivity lock = run.open(ClearLockActivity.class);
            ShadowLooper.idleMainLooper();
            for (Intent i = run.host.getNextStartedActivity(); i != null; i = run.host.getNextStartedActivity()) {
                assertEquals(null, i.getComponent()); // it does not open itself again
            }
            EditText pwd = (EditText) lock.findViewById(R.id.et_clear_lock_password);
            pwd.setText("pass100");
            lock.findViewById(R.id.bt_clear_lock).performClick();
            assertFalse(lock.isFinishing());
            pwd.setText("pass1001");
            lock.findViewById(R.id.bt_clear_lock).performClick();
            assertTrue(lock.isFinishing());
            assertFalse(run.prefs.getBoolean("showLock", true));

            run.prefs.edit().putBoolean("isOpenLockScreen", true).putBoolean("isOpenPwd", true).commit();
            ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class).setup();
            GestureEditActivity edit = run.open(GestureEditActivity.class);
            draw(edit, 0, 1, 2, 5);
            draw(edit, 0, 1, 2, 4);
            assertEquals(edit.getString(R.string.gesture_not_match), ((TextView) edit.findViewById(R.id.gesture_hint)).getText().toString());
            ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
            draw(edit, 0, 1, 2, 5);
            draw(edit, 0, 1, 2, 5);
            assertTrue(edit.isFinishing());
            assertEquals("0125", run.prefs.getString("passWd", ""));

            // the home key arms the lock; the screen shown after it asks for the pattern
            run.app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
            ShadowLooper.idleMainLooper();
            about.pause().stop();
            about.restart().resume();
            GestureVerifyActivity verify = run.open(GestureVerifyActivity.class);
            draw(verify, 0, 1, 2, 4);
            assertFalse(verify.isFinishing());
            draw(verify, 0, 1, 2, 5);
            assertTrue(verify.isFinishing() && BaseActivity.gestureUnlocked);
        } finally {
            run.stop();
        }
    }
}
