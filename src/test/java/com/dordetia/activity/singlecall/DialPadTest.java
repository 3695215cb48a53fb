package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.EditText;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.activity.VersionActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** Dial pad keys: one digit dials its fast-dial number (callfast<d>); the code 301*# opens the version screen. */
@RunWith(AppTestRunner.class)
public class DialPadTest {
    @Test
    public void fastDialDigitAndVersionCode() throws Exception {
        CallScreens s = new CallScreens();
        try {
            s.app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putString("callfast2", "1004").commit();
            SingleCallFragment pad = (SingleCallFragment) s.singleTab();
            pad.getView().findViewById(R.id.keyboard_two).performClick();
            pad.getView().findViewById(R.id.common_dial).performClick();
            SingleCallActivity call = s.open(SingleCallActivity.class);
            assertEquals("1004", call.getIntent().getStringExtra("callSipNum"));
            assertNotNull(s.peer.await("INVITE", 5000));
            call.findViewById(R.id.iv_hang_up).performClick();
            s.closes(call);

            for (int key : new int[] {R.id.keyboard_three, R.id.keyboard_zero, R.id.keyboard_one, R.id.keyboard_mi, R.id.keyboard_jing}) {
                pad.getView().findViewById(key).performClick();
            }
            s.open(VersionActivity.class);
            assertEquals("", ((EditText) pad.getView().findViewById(R.id.dial_number)).getText().toString());

            // a lone star is no fast-dial digit: it is dialled as typed
            pad.getView().findViewById(R.id.keyboard_mi).performClick();
            pad.getView().findViewById(R.id.common_dial).performClick();
            assertEquals("*", s.open(SingleCallActivity.class).getIntent().getStringExtra("callSipNum"));
        } finally {
            s.stop();
        }
    }
}
