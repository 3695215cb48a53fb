package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.dordetia.activity.groupcall.GroupCallFragment;
import com.dordetia.activity.me.MeFragment;
import com.dordetia.activity.singlecall.SingleCallFragment;
import com.dordetia.activity.sms.ExpertChartActivity;
import com.dordetia.domian.SipMessageConstant;
import com.dordetia.sip.SipPeer;
import com.dordetia.util.AppUtil;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Main screen: tabs by the menu prefs, the default tab, the settings password on the me tab, badges and notification intents. */
@RunWith(AppTestRunner.class)
public class MainActivityTest {
    private static Fragment shown(MainActivity main) {
        main.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    private static boolean badge(MainActivity main, int id) {
        ShadowLooper.idleMainLooper();
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static void enterPassword(MainActivity main, String password) {
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        ((EditText) d.findViewById(R.id.input_pwd)).setText(password);
        d.findViewById(R.id.verifypwd_confirm).performClick();
    }

    @Test
    public void tabsPasswordBadgesAndIntents() throws Exception {
        ShellRun run = new ShellRun();
        SipPeer peer = null;
        try {
            run.prefs.edit().putBoolean("menu_discover_enabled", false).putString("defaultDisplayUI", "single")
                    .putBoolean("isChangeSettingPasswordSetting", true).putString("setting_password", "2468").commit();
            MainActivity main = run.toMain();
            assertEquals(View.GONE, main.findViewById(R.id.menu_discover).getVisibility());
            assertEquals(View.VISIBLE, main.findViewById(R.id.menu_sms).getVisibility());
            assertTrue(shown(main) instanceof SingleCallFragment);

            main.findViewById(R.id.menu_me).performClick();
            assertFalse(shown(main) instanceof MeFragment);
            enterPassword(main, "1357");
            assertEquals("密码不正确", ShadowToast.getTextOfLatestToast());
            enterPassword(main, "2468");
            assertTrue(shown(main) instanceof MeFragment);
            main.findViewById(R.id.menu_sms).performClick();
            main.findViewById(R.id.menu_me).performClick();
            enterPassword(main, "pass1001");
            assertTrue(shown(main) instanceof MeFragment);

            main.sendBroadcast(new Intent("com.dordetia.showMissCall"));
            assertTrue(badge(main, R.id.new_single_call_bottom));
            main.sendBroadcast(new Intent("com.dordetia.hideMissCall"));
            assertFalse(badge(main, R.id.new_single_call_bottom));
            main.sendBroadcast(new Intent("com.dordetia.showDiscoveryCircle"));
            assertTrue(badge(main, R.id.new_discover_bottom) && AppUtil.discoveryNewFlag);
            main.sendBroadcast(new Intent("com.dordetia.hideDiscoveryCircle").putExtra("comeFrom", "taskExecute"));
            assertFalse(badge(main, R.id.new_discover_bottom) || AppUtil.discoveryNewFlag);

            // an unread message from another terminal: the receiver stores it and asks for a recount
            peer = new SipPeer("1002", "pass1002", run.sipPort);
            peer.register();
            assertEquals(200, peer.send("MESSAGE", "1001", null, null, "hello 1001").getStatusCode());
            ShellRun.await("message badge", () -> badge(main, R.id.new_message_bottom));
            main.sendBroadcast(new Intent("com.dordetia.hideMessageCircle"));
            assertFalse(badge(main, R.id.new_message_bottom));

            main.onNewIntent(new Intent().putExtra("type", "PTT"));
            assertTrue(shown(main) instanceof GroupCallFragment);
            main.onNewIntent(new Intent().putExtra("type", "callLog"));
            assertTrue(shown(main) instanceof SingleCallFragment);
            main.onNewIntent(new Intent().putExtra("type", "ADD_PTT").putExtra("num", "9001"));
            assertTrue(shown(main) instanceof GroupCallFragment);
            main.onNewIntent(new Intent().putExtra("type", "SMS").putExtra(SipMessageConstant.FIELD_FROM, "9001-1002"));
            assertEquals("9001", run.next(ExpertChartActivity.class).getStringExtra("sender"));
        } finally {
            if (peer != null) {
                peer.close();
            }
            run.stop();
        }
    }
}
