package com.dordetia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;
import com.dordetia.activity.clusterconfig.AdvanceConfigs;
import com.dordetia.activity.clusterconfig.ProfesionalSetting;
import com.dordetia.activity.discover.DiscoveryFragment;
import com.dordetia.activity.groupcall.GroupCallFragment;
import com.dordetia.activity.loginconfig.LoginSetting;
import com.dordetia.activity.me.MeFragment;
import com.dordetia.activity.singlecall.SingleCallFragment;
import com.dordetia.activity.sms.MessageFragment;
import com.dordetia.stubserver.DispatchServer;
import java.io.File;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

/** From the launcher: the login screen, a login against the stand-in server, the main screen's tabs and the me tab's rows. */
@RunWith(AppTestRunner.class)
public class StartLoginTest {
    private ShadowApplication host;

    private static int free(boolean udp) throws Exception {
        if (udp) {
            try (DatagramSocket s = new DatagramSocket(0)) { return s.getLocalPort(); }
        }
        try (ServerSocket s = new ServerSocket(0)) { return s.getLocalPort(); }
    }

    /** Creates the activity the app asked for, and the services it started, as the system would. */
    private Activity open(Class<? extends Activity> expected) throws Exception {
        Intent next = host.getNextStartedActivity();
        for (long end = System.currentTimeMillis() + 20000; next == null && System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            next = host.getNextStartedActivity();
        }
        assertNotNull("nothing opened " + expected.getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(expected, next).setup().get();
        for (Intent s = host.getNextStartedService(); s != null; s = host.getNextStartedService()) {
            Robolectric.buildService(Class.forName(s.getComponent().getClassName()).asSubclass(Service.class), s).create().startCommand(0, 1);
        }
        ShadowLooper.idleMainLooper();
        return a;
    }

    @Test
    public void launcherLoginAndMainTabs() throws Exception {
        int sip = free(true), http = free(false), ami = free(false);
        DispatchServer server = DispatchServer.start(new File("stubs/server/users.txt"), sip, http, 0, ami,
                new File(System.getProperty("java.io.tmpdir"), "start-ftp-" + sip));
        try {
            Application app = RuntimeEnvironment.getApplication();
            app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                    .putString("org_port", String.valueOf(http)).putString("mci.port", String.valueOf(ami)).commit();
            host = Shadows.shadowOf(app);
            app.startActivity(new Intent().setClassName(app, LauncherActivity.class.getName()).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            open(LauncherActivity.class);
            open(MainActivity.class);
            LoginActivity login = (LoginActivity) open(LoginActivity.class);

            ((EditText) login.findViewById(R.id.EditName)).setText("1001");
            ((EditText) login.findViewById(R.id.EditPassword)).setText("pass1001");
            ((EditText) login.findViewById(R.id.EditServer)).setText("127.0.0.1");
            ((EditText) login.findViewById(R.id.sip_port)).setText(String.valueOf(sip));
            login.findViewById(R.id.logging).performClick();
            MainActivity main = (MainActivity) open(MainActivity.class);
            assertTrue(server.isRegistered("1001"));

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
                open(screens[i].asSubclass(Activity.class));
            }
        } finally {
            server.stop();
        }
    }
}
