package com.dordetia.activity;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Fragment;
import com.dordetia.activity.clusterconfig.AdvanceConfigs;
import com.dordetia.activity.clusterconfig.ProfesionalSetting;
import com.dordetia.activity.discover.DiscoveryFragment;
import com.dordetia.activity.groupcall.GroupCallFragment;
import com.dordetia.activity.loginconfig.LoginSetting;
import com.dordetia.activity.me.MeFragment;
import com.dordetia.activity.singlecall.SingleCallFragment;
import com.dordetia.activity.sms.MessageFragment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/** From the launcher: the login screen, a login against the stand-in server, the main screen's tabs and the me tab's rows. */
@RunWith(AppTestRunner.class)
public class StartLoginTest {
    @Test
    public void launcherLoginAndMainTabs() throws Exception {
        ShellRun run = new ShellRun();
        try {
            MainActivity main = run.toMain();
            assertTrue(run.server.isRegistered("1001"));

            int[] tabs = {R.id.menu_groupcall, R.id.menu_singlecall, R.id.menu_sms, R.id.menu_discover, R.id.menu_me};
            Class<?>[] first = {GroupCallFragment.class, SingleCallFragment.class, MessageFragment.class, DiscoveryFragment.class, MeFragment.class};
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                main.getFragmentManager().executePendingTransactions();
                ShadowLooper.idleMainLooper();
                Fragment shown = main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
                assertTrue(shown.getClass() + " on tab " + i, first[i].isInstance(shown) && shown.getView() != null);
            }
            int[] rows = {R.id.ll_login_settings, R.id.ll_common_settings, R.id.ll_advanced_settings, R.id.ll_about_settings};
            Class<?>[] screens = {LoginSetting.class, AdvanceConfigs.class, ProfesionalSetting.class, AboutActivity.class};
            for (int i = 0; i < rows.length; i++) {
                main.findViewById(rows[i]).performClick();
                run.open(screens[i].asSubclass(Activity.class));
            }
        } finally {
            run.stop();
        }
    }
}
