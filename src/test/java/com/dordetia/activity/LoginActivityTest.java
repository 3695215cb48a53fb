package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import com.dordetia.jsoa.sip.SipSessionService;
import com.dordetia.service.ListenCallService;
import java.util.HashSet;
import java.util.Set;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Login: the field checks, a refused password, exit by back, auto-login, and the double back on the main screen. */
@RunWith(AppTestRunner.class)
public class LoginActivityTest {
    private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

    private static String alertAfterLogin(LoginActivity login) {
        login.findViewById(R.id.logging).performClick();
        return Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    private static Set<String> stopped(ShellRun run) {
        Set<String> names = new HashSet<>();
        for (Intent i = run.host.getNextStoppedService(); i != null; i = run.host.getNextStoppedService()) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    @Test
    public void loginChecksRefusalAutoLoginAndExit() throws Exception {
        ShellRun run = new ShellRun();
        try {
            LoginActivity login = run.start();
            ShellRun.type(login, R.id.EditName, " ");
            assertEquals(login.getString(R.string.user_no_empty), alertAfterLogin(login));
            ShellRun.type(login, R.id.EditName, "1001");
            ShellRun.type(login, R.id.EditServer, "");
            assertEquals(login.getString(R.string.server_no_empty), alertAfterLogin(login));
            ShellRun.type(login, R.id.EditServer, "127.0.0.1");
            ShellRun.type(login, R.id.sip_port, "");
            assertEquals(login.getString(R.string.org_port_no_empty), alertAfterLogin(login));
            ShellRun.type(login, R.id.sip_port, "70000");
            assertEquals(login.getString(R.string.org_port_error_value), alertAfterLogin(login));

            run.login(login, "1001", "wrong");
            String failed = login.getString(R.string.login_fail_retry);
            ShellRun.await("login failed toast", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
            assertFalse(run.server.isRegistered("1001"));

            assertTrue(ShellRun.reachesExit(() -> login.onKeyDown(KeyEvent.KEYCODE_BACK, BACK)));
            Set<String> stopped = stopped(run);
            assertTrue(stopped.toString(), stopped.contains(SipSessionService.class.getName()) && stopped.contains(ListenCallService.class.getName()));

            // a former login left its account; with auto_login the login screen logs in by itself
            run.prefs.edit().putString("username", "1001").putString("password", "pass1001").putString("server", "127.0.0.1")
                    .putString("port_config", String.valueOf(run.sipPort)).putBoolean("auto_login", true).commit();
            run.start();
            MainActivity main = run.open(MainActivity.class);
            assertTrue(run.server.isRegistered("1001"));

            main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
            assertEquals(main.getString(R.string.doubleclick_exit), ShadowToast.getTextOfLatestToast());
            assertTrue(ShellRun.reachesExit(() -> main.onKeyDown(KeyEvent.KEYCODE_BACK, BACK)));
            stopped = stopped(run);
            assertTrue(stopped.toString(), stopped.contains(SipSessionService.class.getName()));
        } finally {
            run.stop();
        }
    }
}
