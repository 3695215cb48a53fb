package com.dordetia.activity.clusterconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.MainActivity;
import com.dordetia.activity.R;
import com.dordetia.activity.me.MeFragment;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.gps.GPSConfigModel;
import com.dordetia.util.I2CSensorInfoUpdateUtil;
import com.dordetia.utils.BluetoothManager;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.logUtils.DordetiaLog;
import com.dordetia.videoclient.SipVideoDataModel;
import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.file.Files;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** Each settings screen opened from the me tab: a change made there reaches the part of the app that reads it. */
@RunWith(AppTestRunner.class)
public class SettingsScreensTest {
    private ShadowApplication host;
    private SharedPreferences prefs;
    private MainActivity main;
    private org.robolectric.android.controller.ActivityController<? extends Activity> last;

    @Before
    public void setUp() throws Exception {
        // Singletons keep the preferences of the first Application they met; each test has a new one, as a new process would.
        java.lang.reflect.Field f = com.dordetia.activity.FunctionUIManager.class.getDeclaredField("prefs");
        f.setAccessible(true);
        f.set(com.dordetia.activity.FunctionUIManager.getInstance(), com.dordetia.sip.lib.CmaSipPhoneHelper.getInstance().getSharedPreferences());
        com.dordetia.activity.groupcall.map.GPSMessengerService2.instance = null;
        GpsSetting.mapManager = null;
        f = BluetoothManager.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        host = Shadows.shadowOf(app);
        prefs = app.getSharedPreferences("com.dordetia.jsoa_preferences", 0);
    }

    /** The main screen as after a login, with the me tab chosen. */
    private void meTab() {
        CommonUtil.ifLogin = true;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.menu_me).performClick();
        main.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
    }

    /** Creates the screen the app asked for last, as the system would. */
    private <T extends Activity> T open(Class<T> expected) {
        ShadowLooper.idleMainLooper();
        Intent next = host.getNextStartedActivity();
        while (next != null && (next.getComponent() == null || !expected.getName().equals(next.getComponent().getClassName()))) {
            next = host.getNextStartedActivity();
        }
        assertNotNull("nothing opened " + expected.getSimpleName(), next);
        org.robolectric.android.controller.ActivityController<T> c = Robolectric.buildActivity(expected, next).setup();
        last = c;
        ShadowLooper.idleMainLooper();
        return c.get();
    }

    /** The professional hub, from the me tab's row. */
    private ProfesionalSetting hub() {
        meTab();
        main.findViewById(R.id.ll_advanced_settings).performClick();
        return open(ProfesionalSetting.class);
    }

    /** A tap on the row of key in a settings list. */
    private void tap(PreferenceActivity screen, String key) {
        ListView list = screen.getListView();
        ListAdapter rows = list.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) == screen.findPreference(key)) {
                list.performItemClick(rows.getView(i, null, list), i, rows.getItemId(i));
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + key);
    }

    /** A value chosen in a list or text dialog, as the dialog hands it over on OK. */
    private static void choose(Preference p, String value) {
        Preference.OnPreferenceChangeListener l = p.getOnPreferenceChangeListener();
        if (l == null || l.onPreferenceChange(p, value)) {
            if (p instanceof ListPreference) {
                ((ListPreference) p).setValue(value);
            } else {
                ((EditTextPreference) p).setText(value);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    private <T extends Activity> T screen(String row, Class<T> screen) {
        tap(hub(), row);
        return open(screen);
    }

    private static void await(String what, java.util.function.BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 4000; !done.getAsBoolean(); Thread.sleep(50)) {
            assertTrue(what, System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void commonSettings() {
        meTab();
        main.findViewById(R.id.ll_common_settings).performClick();
        AdvanceConfigs s = open(AdvanceConfigs.class);
        boolean before = JsoaGlobalVar.groupCallPrefer;
        tap(s, "groupCallPrefer");
        assertEquals(!before, JsoaGlobalVar.groupCallPrefer);
        assertEquals(!before, prefs.getBoolean("groupCallPrefer", before));
        tap(s, "vibrateRinger");
        assertTrue(JsoaGlobalVar.vibrateRinger);
        ListPreference orientation = (ListPreference) s.findPreference("videoReturnOrientation");
        choose(orientation, "1");
        assertEquals(orientation.getEntries()[1], orientation.getSummary());
    }

    @Test
    public void commonSettingsHideVideoRowsWhenVideoIsOff() {
        prefs.edit().putBoolean("isVideoSetting", false).commit();
        meTab();
        main.findViewById(R.id.ll_common_settings).performClick();
        AdvanceConfigs s = open(AdvanceConfigs.class);
        assertNull(s.findPreference("autoOpen"));
        assertNull(s.findPreference("videoReturnOrientation"));
        assertNotNull(s.findPreference("groupCallPrefer"));
    }

    @Test
    public void hubRowsOpenTheirScreensAndLogSwitch() {
        String[] flags = {"isDisplaySetting", "isBatteryInfoUpdate", "isWifiInfoUpdate", "isSensorInfoUpdate",
                "isBrainwaveInfoUpdate", "isHeartrateInfoUpdate", "isBluetoothHookStatusUpdate"};
        SharedPreferences.Editor e = prefs.edit().putString("login_mode", "ftp");
        for (String f : flags) {
            e.putBoolean(f, true);
        }
        e.commit();
        ProfesionalSetting hub = hub();
        String[] rows = {"video_setting", "audio_setting", "gps_config", "ptt_config", "display_setting",
                "battery_info_update_setting", "wifi_info_update_setting", "beacon_setting", "sensor_config",
                "brainwave_info_update_setting", "heartrate_info_update_setting", "bluetooth_hook_status_update_setting"};
        Class<?>[] screens = {VideoSetting.class, AudioSetting.class, GpsSetting.class, PttSetting.class, DisplaySetting.class,
                BatteryInfoUpdateSetting.class, WIFIInfoUpdateSetting.class, BeaconSetting.class, SensorSetting.class,
                I2CBrainwaveInfoUpdateSetting.class, HeartrateInfoUpdateSetting.class, BluetoothHookStatusUpdateSetting.class};
        for (int i = 0; i < rows.length; i++) {
            tap(hub, rows[i]);
            open(screens[i].asSubclass(Activity.class));
        }
        assertNotNull(hub.findPreference("ftp_server"));
        boolean saved = DordetiaLog.savedLog;
        tap(hub, "log_dscp");
        assertEquals(!saved, DordetiaLog.savedLog);
        assertEquals(!saved, prefs.getBoolean("log_dscp", saved));
    }

    @Test
    public void hubHidesRowsWhoseFlagsAreOff() {
        ProfesionalSetting hub = hub();
        assertNotNull(hub.findPreference("video_setting"));
        assertNotNull(hub.findPreference("beacon_setting"));
        for (String row : new String[] {"display_setting", "sensor_config", "change_setting_password", "ftp_server",
                "multimedia_display_setting", "battery_info_update_setting"}) {
            assertNull(row, hub.findPreference(row));
        }
    }

    private void password(String old, String next) {
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.old_pwd)).setText(old);
        ((EditText) d.findViewById(R.id.new_pwd)).setText(next);
        ((EditText) d.findViewById(R.id.new_pwd2)).setText(next);
        d.findViewById(R.id.changepwd_confirm).performClick();
    }

    private boolean unlockMe(String pwd) {
        main.findViewById(R.id.menu_groupcall).performClick();
        main.findViewById(R.id.menu_me).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.input_pwd)).setText(pwd);
        d.findViewById(R.id.verifypwd_confirm).performClick();
        main.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        return main.getFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MeFragment
                && main.findViewById(R.id.menu_me).isSelected();
    }

    @Test
    public void changeSettingsPasswordGuardsTheMeTab() {
        prefs.edit().putBoolean("isChangeSettingPasswordSetting", true).putString("password", "pass1001")
                .remove("setting_password").commit();
        meTab();
        assertTrue(unlockMe("pass1001"));
        main.findViewById(R.id.ll_advanced_settings).performClick();
        ProfesionalSetting hub = open(ProfesionalSetting.class);
        tap(hub, "change_setting_password");
        password("wrong", "4321");
        assertEquals("", prefs.getString("setting_password", ""));
        password("pass1001", "4321");
        assertEquals("4321", prefs.getString("setting_password", ""));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(unlockMe("0000"));
        assertTrue(unlockMe("4321"));
    }

    @Test
    public void audioSetting() {
        AudioSetting s = screen("audio_setting", AudioSetting.class);
        choose(s.findPreference("aec_delay"), "120");
        assertEquals(120, JsoaGlobalVar.AUDIO_AEC_DELAY);
        assertEquals("120", s.findPreference("aec_delay").getSummary());
        tap(s, "aec_enabled");
        assertTrue(JsoaGlobalVar.AUDIO_AEC_ENABLED);
    }

    @Test
    public void pttSetting() {
        PttSetting s = screen("ptt_config", PttSetting.class);
        choose(s.findPreference("pttSetting"), "2");
        assertEquals(2, JsoaGlobalVar.pttSetting);
        choose(s.findPreference("group_release_delay"), "500");
        assertEquals(500, JsoaGlobalVar.GROUP_RELEASE_DELAY);
        assertEquals("500", s.findPreference("group_release_delay").getSummary());
        choose(s.findPreference("group_release_delay"), "");
        assertEquals(500, JsoaGlobalVar.GROUP_RELEASE_DELAY);
        assertEquals("500", prefs.getString("group_release_delay", ""));
        tap(s, "ptt_talk_right_tone");
        assertFalse(JsoaGlobalVar.talkingRightTone);
    }

    @Test
    public void displaySettingHidesAndShowsTabs() {
        prefs.edit().putBoolean("isDisplaySetting", true).commit();
        DisplaySetting s = screen("display_setting", DisplaySetting.class);
        tap(s, "menu_sms_enabled");
        assertEquals(View.GONE, main.findViewById(R.id.menu_sms).getVisibility());
        assertFalse(prefs.getBoolean("menu_sms_enabled", true));
        tap(s, "menu_sms_enabled");
        assertEquals(View.VISIBLE, main.findViewById(R.id.menu_sms).getVisibility());
    }

    @Test
    public void videoSettingSoftEncode() {
        VideoSetting s = screen("video_setting", VideoSetting.class);
        SipVideoDataModel model = SipVideoDataModel.getInstance();
        assertTrue(model.isSoftEncode);
        tap(s, "softencode");
        assertFalse(model.isSoftEncode);
        assertFalse(prefs.getBoolean("softdecode", true));
        assertEquals(3, model.softVideoDir);
        choose(s.findPreference("fpsSetting"), "20");
        assertEquals("20", s.findPreference("fpsSetting").getSummary());
    }

    @Test
    public void gpsSettingRestartsReporting() {
        prefs.edit().putBoolean("isGPSRevise", true).putString("gps_mode", "wifi").commit();
        GpsSetting s = screen("gps_config", GpsSetting.class);
        com.dordetia.jsoa.gps.GPSDataModel.getInstance().lon = 116.5;
        com.dordetia.activity.groupcall.map.GPSMessengerService2.getInstance().notifyCallback();
        ShadowLooper.idleMainLooper();
        assertTrue(String.valueOf(s.findPreference("gps").getSummary()).contains("116.5"));
        choose(s.findPreference("gps_port"), "9031");
        assertEquals(9031, GPSConfigModel.getInstance().gpsPort);
        choose(s.findPreference("gps_longitude_revise"), "0.001");
        assertEquals("0.001", s.findPreference("gps_longitude_revise").getSummary());
        choose(s.findPreference("gpstimespace"), "7");
        assertEquals("7", s.findPreference("gpstimespace").getSummary());
        assertEquals(7, GPSConfigModel.getInstance().timeSpace);
        choose(s.findPreference("sendto"), "90002");
        assertEquals("90002", GPSConfigModel.getInstance().sendTo);
        choose(s.findPreference("gpstimespace"), "x");
        assertEquals("5", prefs.getString("gpstimespace", ""));
        assertEquals(5, GPSConfigModel.getInstance().timeSpace);
    }

    @Test
    public void closedScreensStopListening() throws Exception {
        prefs.edit().putBoolean("isBatteryInfoUpdate", true).putString("login_mode", "ftp").commit();
        screen("gps_config", GpsSetting.class);
        last.pause().stop().destroy();
        ShadowLooper.idleMainLooper();
        int timeSpace = GPSConfigModel.getInstance().timeSpace;
        prefs.edit().putString("gpstimespace", String.valueOf(timeSpace + 2)).commit();
        assertEquals(timeSpace, GPSConfigModel.getInstance().timeSpace);
        try (DatagramSocket udp = new DatagramSocket(0)) {
            screen("battery_info_update_setting", BatteryInfoUpdateSetting.class);
            last.pause().stop().destroy();
            prefs.edit().putString("battery_info_update_server", "127.0.0.1")
                    .putString("battery_info_update_port", String.valueOf(udp.getLocalPort()))
                    .putString("battery_info_update_timespace", "1").commit();
            assertNull(receive(udp));
        }
    }

    @Test
    public void beaconSettingRestartsTheScan() throws Exception {
        host.grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN,
                android.Manifest.permission.BLUETOOTH_SCAN, android.Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        // What the SIP session does at its start (SipSessionController), which an earlier test in this JVM may have run already.
        com.dordetia.utils.BluetoothManagerControl.enable(RuntimeEnvironment.getApplication());
        BeaconSetting s = screen("beacon_setting", BeaconSetting.class);
        assertTrue(prefs.getBoolean("isIBeaconScan", false));
        final org.robolectric.shadows.ShadowBluetoothLeScanner scanner =
                Shadows.shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        choose(s.findPreference("iBeaconScanPeriod"), "2");
        assertEquals("2", s.findPreference("iBeaconScanPeriod").getSummary());
        await("scan started", () -> !scanner.getScanCallbacks().isEmpty());
        tap(s, "isIBeaconScan");
        Thread.sleep(300);
        assertTrue(scanner.getScanCallbacks().isEmpty());
    }

    @Test
    public void reportingScreensStartAndStopTheirReporters() throws Exception {
        SharedPreferences.Editor e = prefs.edit().putString("login_mode", "ftp");
        for (String f : new String[] {"isBatteryInfoUpdate", "isWifiInfoUpdate", "isHeartrateInfoUpdate", "isBluetoothHookStatusUpdate"}) {
            e.putBoolean(f, true);
        }
        e.commit();
        LinkedBlockingQueue<String> got = new LinkedBlockingQueue<>();
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", x -> {
            got.add(x.getRequestURI().getPath());
            x.sendResponseHeaders(200, -1);
            x.close();
        });
        http.start();
        BackResult.serverback = "127.0.0.1";
        BackResult.orgPort = String.valueOf(http.getAddress().getPort());
        BackResult.phone = "1001";
        JsoaGlobalVar.heartrateJson = "{\"heartrate\":70}";
        com.dordetia.sip.lib.OrgElement me = new com.dordetia.sip.lib.OrgElement("1", "1001", false, false, "0", 1, false,
                "1001", "1001", "user", 0, 0);
        me.setOfficePhone("8001");
        com.dordetia.jsoa.sip.core.SipUtil.listOrg = new java.util.ArrayList<>(java.util.Collections.singletonList(me));
        try (DatagramSocket udp = new DatagramSocket(0)) {
            udp.setSoTimeout(3000);
            String port = String.valueOf(udp.getLocalPort());
            prefs.edit().putString("battery_info_update_server", "127.0.0.1").putString("battery_info_update_port", port)
                    .putString("wifi_info_update_server", "127.0.0.1").putString("wifi_info_update_port", port).commit();
            String[][] jobs = {
                    {"battery_info_update_setting", "battery_info_update", "\"battery\""},
                    {"wifi_info_update_setting", "wifi_info_update", "\"ssid\""},
                    {"heartrate_info_update_setting", "heartrate_info_update", "/smallApps/envHeartReqort"},
                    {"bluetooth_hook_status_update_setting", "bluetooth_hook_status_update", "/smallApps/guagouReport"}};
            Class<?>[] screens = {BatteryInfoUpdateSetting.class, WIFIInfoUpdateSetting.class,
                    HeartrateInfoUpdateSetting.class, BluetoothHookStatusUpdateSetting.class};
            for (int i = 0; i < jobs.length; i++) {
                PreferenceActivity s = (PreferenceActivity) screen(jobs[i][0], screens[i].asSubclass(Activity.class));
                choose(s.findPreference(jobs[i][1] + "_timespace"), "1");
                assertEquals("1", s.findPreference(jobs[i][1] + "_timespace").getSummary());
                String report = i < 2 ? receive(udp) : got.poll(3, TimeUnit.SECONDS);
                assertTrue(jobs[i][0] + ": " + report, report != null && report.contains(jobs[i][2]));
                tap(s, jobs[i][1]);
                Thread.sleep(200);
                got.clear();
                assertNull(jobs[i][0] + " still reports", i < 2 ? receive(udp) : got.poll(1500, TimeUnit.MILLISECONDS));
            }
        } finally {
            http.stop(0);
        }
    }

    private static String receive(DatagramSocket udp) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[1024], 1024);
        try {
            udp.setSoTimeout(2000);
            udp.receive(p);
            return new String(p.getData(), 0, p.getLength(), "UTF-8");
        } catch (SocketTimeoutException e) {
            return null;
        }
    }

    @Test
    public void brainwaveSettingRegistersWithTheServer() throws Exception {
        prefs.edit().putBoolean("isBrainwaveInfoUpdate", true).commit();
        BackResult.phone = "1001";
        BackResult.serverback = "127.0.0.1";
        BackResult.orgPort = "8080";
        try (ServerSocket server = new ServerSocket(0)) {
            server.setSoTimeout(4000);
            I2CBrainwaveInfoUpdateSetting s = screen("brainwave_info_update_setting", I2CBrainwaveInfoUpdateSetting.class);
            choose(s.findPreference("brainwave_info_update_server"), "127.0.0.1");
            choose(s.findPreference("brainwave_info_update_port"), String.valueOf(server.getLocalPort()));
            assertEquals(String.valueOf(server.getLocalPort()), s.findPreference("brainwave_info_update_port").getSummary());
            try (Socket link = server.accept()) {
                InputStream in = link.getInputStream();
                byte[] b = new byte[64];
                String line = new String(b, 0, in.read(b), "UTF-8");
                assertEquals("1001@127.0.0.1:8080\r\n", line);
            }
        }
    }

    @Test
    public void sensorSettingIntervalIsTheOneTheReaderUses() throws Exception {
        File dir = Files.createTempDirectory("iio").toFile();
        File dev = new File(dir, "iio:device0");
        dev.mkdirs();
        Files.write(new File(dev, "in_temp_input").toPath(), "21500\n".getBytes());
        System.setProperty("i2c.sensor.dir", dir.getPath());
        prefs.edit().putBoolean("isSensorInfoUpdate", true).commit();
        SensorSetting s = screen("sensor_config", SensorSetting.class);
        long start = System.currentTimeMillis();
        choose(s.findPreference("sensor_timespace"), "1");
        assertEquals("1", s.findPreference("sensor_timespace").getSummary());
        await("a reading", () -> I2CSensorInfoUpdateUtil.temperature == 21.5);
        assertTrue(System.currentTimeMillis() - start < 3000);
        await("the reading in the summary", () -> String.valueOf(s.findPreference("sensor").getSummary()).contains("21.5"));
        I2CSensorInfoUpdateUtil.getInstance().stopUpdate();
    }
}
