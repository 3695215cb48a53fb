package com.dordetia.activity.loginconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.ShellRun;
import com.dordetia.activity.safety.ClearLockActivity;
import com.dordetia.domian.JsoaGlobalVar;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Account settings: switches, a new login with edited values on leaving, and the password change over HTTP. */
@RunWith(AppTestRunner.class)
public class LoginSettingTest {
    private static void edit(LoginSetting s, int row, String value) {
        s.findViewById(row).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.putin_forward)).setText(value);
        d.findViewById(R.id.yes_forward).performClick();
    }

    private static String changePassword(LoginSetting s, String old, String neu) throws Exception {
        s.findViewById(R.id.rl_change_password).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) d.findViewById(R.id.new_pwd)).setText(neu);
        ((EditText) d.findViewById(R.id.new_pwd2)).setText(neu);
        ShadowToast.reset();
        d.findViewById(R.id.changepwd_confirm).performClick();
        ShellRun.await("answer to the password change", () -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    private static void serverPassword(ShellRun run, String account, String old, String neu) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + run.httpPort + "/cmt/otherDevice/upExtension").openConnection();
        http.setDoOutput(true);
        try (OutputStream o = http.getOutputStream()) {
            o.write(("sipNumber=" + account + "&password=" + old + "&newPassword=" + neu).getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, http.getResponseCode());
    }

    @Test
    public void switchesNewLoginAndPassword() throws Exception {
        ShellRun run = new ShellRun();
        try {
            MainActivity main = run.toMain();
            main.findViewById(R.id.menu_me).performClick();
            main.getFragmentManager().executePendingTransactions();
            main.findViewById(R.id.ll_login_settings).performClick();
            ActivityController<LoginSetting> c = Robolectric.buildActivity(LoginSetting.class, run.next(LoginSetting.class)).setup();
            LoginSetting s = c.get();
            assertEquals(String.valueOf(run.sipPort), ((TextView) s.findViewById(R.id.tv_account_manager_sipPort)).getText());

            int[] rows = {R.id.rl_auto_open, R.id.rl_auto_login, R.id.rl_auto_login_offline, R.id.rl_keep_front};
            String[] keys = {"auto_start", "auto_login", "auto_login_offline", "bringOutMainUI"};
            for (int i = 0; i < rows.length; i++) {
                boolean before = s.findViewById(rows[i]).isSelected();
                s.findViewById(rows[i]).performClick();
                assertEquals(keys[i], !before, run.prefs.getBoolean(keys[i], before));
            }
            assertEquals(run.prefs.getBoolean("bringOutMainUI", true), JsoaGlobalVar.bringToForeground);

            edit(s, R.id.ll_account_manager_name, "1002");
            edit(s, R.id.ll_account_manager_password, "pass1002");
            c.pause().stop();
            ShellRun.await("login as 1002", () -> run.server.isRegistered("1002"));
            ShellRun.await("1001 logged out", () -> !run.server.isRegistered("1001"));
            assertEquals("1002", run.prefs.getString("username", ""));
            c = Robolectric.buildActivity(LoginSetting.class).setup();
            assertEquals("密码修改成功", changePassword(c.get(), "pass1002", "newpw1"));
            assertEquals("newpw1", run.prefs.getString("password", ""));
            // the lock screen opens with the new password
            ClearLockActivity lock = Robolectric.buildActivity(ClearLockActivity.class).setup().get();
            ((EditText) lock.findViewById(R.id.et_clear_lock_password)).setText("newpw1");
            lock.findViewById(R.id.bt_clear_lock).performClick();
            assertTrue("unlocked with the new password", lock.isFinishing());
            // the session signs with the new password: going back to 1001 logs 1002 out at the server
            edit(c.get(), R.id.ll_account_manager_name, "1001");
            edit(c.get(), R.id.ll_account_manager_password, "pass1001");
            c.pause().stop();
            ShellRun.await("login as 1001", () -> run.server.isRegistered("1001"));
            ShellRun.await("1002 logged out", () -> !run.server.isRegistered("1002"));
            // the server's copy changes behind the terminal's back: the server's refusal is shown
            s = Robolectric.buildActivity(LoginSetting.class).setup().get();
            serverPassword(run, "1001", "pass1001", "other");
            assertEquals("密码修改失败 wrong account or password", changePassword(s, "pass1001", "newpw2"));
            assertEquals("pass1001", run.prefs.getString("password", ""));

        } finally {
            run.stop();
        }
    }
}
