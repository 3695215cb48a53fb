package com.dordetia.activity.safety;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceActivity;
import android.widget.EditText;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.activity.clusterconfig.ProfesionalSetting;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** Remote lock from the safety screens (reached through the advanced settings) to 1004; a lock from 1004 locks this phone:
 * messages are refused and the next screen shown is the lock, until 1004's clear-lock closes it. */
@RunWith(AppTestRunner.class)
public class RemoteControlTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void remoteLockGoesOutAndALockReceivedLocksThePhone() throws Exception {
        app.loggedIn();
        app.main.findViewById(R.id.menu_me).performClick();
        app.main.getFragmentManager().executePendingTransactions();
        app.main.findViewById(R.id.ll_advanced_settings).performClick();
        PreferenceActivity settings = (PreferenceActivity) app.open(ProfesionalSetting.class);
        settings.startActivity(settings.findPreference("safety_settings").getIntent());
        Activity safety = app.open(SafetySettings.class);
        safety.findViewById(R.id.rl_remote_control).performClick();
        Activity remote = app.open(RemoteControl.class);
        remote.findViewById(R.id.rl_remote_lock_screen).performClick();
        ((EditText) remote.findViewById(R.id.et_controled_phone)).setText("1004");
        remote.findViewById(R.id.send_remote_order).performClick();
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) Shadows.shadowOf(ask).getView()).setText("4321");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("MESSAGE $$showLock{code:4321}", app.peerGot("MESSAGE"));

        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0);
        app.peer.textType = "cmt/vp";
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, null, "$$showLock{code:4321}").getStatusCode());
        LoggedInApp.until("locked", () -> prefs.getBoolean("showLock", false));
        app.peer.textType = "text/plain";
        assertEquals(486, app.peer.send("MESSAGE", "1001", null, null, "while locked").getStatusCode());
        app.last.pause().resume(); // the next screen shown is the lock
        Activity lock = app.open(ClearLockActivity.class);

        // 1004's clear-lock unlocks it: the lock screen closes and messages come in again
        app.peer.textType = "cmt/vp";
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, null, "$$deblocking{code:4321}").getStatusCode());
        LoggedInApp.until("unlocked", () -> !prefs.getBoolean("showLock", true) && lock.isFinishing());
        app.peer.textType = "text/plain";
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, null, "unlocked").getStatusCode());
    }
}
