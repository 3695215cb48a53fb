package com.dordetia.activity.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.ShellRun;
import com.dordetia.activity.singlecall.SingleCallActivity;
import com.dordetia.jsoa.sip.SipSessionService;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** Me tab: own number, name and state; SOS held 3 s; exit. */
@RunWith(AppTestRunner.class)
public class MeFragmentTest {
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private static void touch(View v, int action) {
        long now = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 5, 5, 0));
    }

    private static void pass(long ms) throws InterruptedException {
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void ownStateSosAndExit() throws Exception {
        ShellRun run = new ShellRun();
        try {
            MainActivity main = run.toMain();
            main.findViewById(R.id.menu_me).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("1001", text(main, R.id.user_sip_number));
            ShellRun.await("name", () -> "Zhao".equals(text(main, R.id.user_position)));
            assertEquals("在线", text(main, R.id.tv_user_state));

            View sos = main.findViewById(R.id.sos_dial);
            touch(sos, MotionEvent.ACTION_DOWN);
            pass(1000);
            touch(sos, MotionEvent.ACTION_UP); // let go early: no call
            touch(sos, MotionEvent.ACTION_DOWN);
            Intent call = run.next(SingleCallActivity.class);
            touch(sos, MotionEvent.ACTION_UP);
            assertEquals("outAudioCall", call.getStringExtra("callType"));
            assertEquals("1001", call.getStringExtra("callSipNum"));
            assertTrue(call.getBooleanExtra("isSingleSOS", false));

            assertTrue(ShellRun.reachesExit(() -> {
                main.findViewById(R.id.ll_exit_app).performClick();
                try {
                    pass(3500);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }));
            Intent stopped = run.host.getNextStoppedService();
            assertTrue(stopped != null);
            boolean sip = false;
            for (; stopped != null; stopped = run.host.getNextStoppedService()) {
                sip |= SipSessionService.class.getName().equals(stopped.getComponent().getClassName());
            }
            assertTrue(sip);
        } finally {
            run.stop();
        }
    }
}
