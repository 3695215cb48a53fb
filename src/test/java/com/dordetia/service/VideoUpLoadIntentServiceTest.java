package com.dordetia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.ShellRun;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.domian.JsoaGlobalVar;
import com.dordetia.jsoa.filetransation.FileTransManager;
import com.dordetia.sip.lib.CmaSipPhoneHelper;
import com.dordetia.stubserver.DispatchServer;
import com.dordetia.utils.CommonUtil;
import com.dordetia.utils.Flytek;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The background upload / update service, started the way the app starts it (a broadcast or CommonUtil's start
 * methods, resolved through the manifest), against the stand-in dispatch server's HTTP and FTP parts on loopback.
 */
@RunWith(AppTestRunner.class)
public class VideoUpLoadIntentServiceTest {
    private DispatchServer server;
    private File ftpRoot;
    private int httpPort;
    private Application app;

    /** The state a login leaves: account 1003 on the loopback server. */
    @Before
    public void loggedIn() throws Exception {
        httpPort = ShellRun.free(false);
        int ftpPort = ShellRun.free(false);
        ftpRoot = Files.createTempDirectory("upload-ftp").toFile();
        server = DispatchServer.start(new File("stubs/server/users.txt"), 0, httpPort, ftpPort, 0, ftpRoot);
        app = RuntimeEnvironment.getApplication();
        CmaSipPhoneHelper.getInstance().setContext(app);
        DBHelper.init(app);
        app.getSharedPreferences("com.dordetia.jsoa_preferences", Context.MODE_PRIVATE).edit()
                .putString("server", "127.0.0.1").putString("org_port", String.valueOf(httpPort))
                .putString("ftp_port", String.valueOf(ftpPort)).putString("username", "1003")
                .putString("password", "pass1003").commit();
        BackResult.serverback = "127.0.0.1";
        BackResult.orgPort = String.valueOf(httpPort);
        BackResult.phone = "1003";
        CommonUtil.ifLogin = true;
    }

    @After
    public void stop() {
        FileTransManager.releaseFtpFileTransImpl("other");
        FileTransManager.releaseFtpFileTransImpl("apk");
        server.stop();
        CommonUtil.ifLogin = false;
    }

    /** Runs the service's work for the intent the app started last for it, on the test thread. */
    private void runStartedService() {
        Intent started = null;
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(VideoUpLoadIntentService.class.getName())) {
                started = i;
            }
        }
        assertTrue("no upload service started", started != null);
        Robolectric.buildService(VideoUpLoadIntentService.class, started).create().get().onHandleIntent(started);
    }

    private static void await(String what, Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(50)) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    @Test
    public void closingARecordingUploadsTheVideoAndReportsIt() throws Exception {
        File movies = new File(JsoaConst.DOWNLOAD_MOVIES_PATH);
        movies.mkdirs();
        File clip = new File(movies, "clip1.mp4");
        Files.write(clip.toPath(), "not really a video".getBytes(StandardCharsets.UTF_8));
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putBoolean("isUploadVideo", true).commit();

        app.sendBroadcast(new Intent(JsoaConst.ACTION_CLOSE_RECORD_VIDEO));
        ShadowLooper.idleMainLooper();
        runStartedService();

        await("the clue report", () -> !server.clueReports().isEmpty());
        Map<String, String> clue = server.clueReports().get(0);
        assertEquals("1003", clue.get("sip"));
        assertEquals("拍录视频", clue.get("desInfo"));
        assertTrue(clue.get("routeAndStatus"), clue.get("routeAndStatus").endsWith("clip1.mp4@0"));
        String stored = clue.get("routeAndStatus").replace("@0", "");
        assertTrue(new File(ftpRoot, "1003/sichuanData/" + stored).exists());
        await("the server copy", () -> new File(ftpRoot, "1003/opt/pic/" + stored).exists());
        await("the local file to go", () -> !clip.exists());
    }

    @Test
    public void aNewerSystemVersionIsDownloaded() throws Exception {
        JsoaConst.termVersionName = "CMS_T1_1.0.0.1";
        Files.write(new File(ftpRoot, "1003/opt/pic/TermVersion/CMS_T1_1.0.0.2.zip").toPath(), new byte[] {1, 2, 3});

        CommonUtil.startSystemUpdateService(app, "http");
        runStartedService();

        File got = new File(JsoaConst.DEFAULT_SDCARD + "/dordetia_files/pic/TermVersion/CMS_T1_1.0.0.2.zip");
        await("the download", () -> got.length() == 3);
    }

    @Test
    public void theTerminalReportsItselfToTheMainServer() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putString("main_server_config", "127.0.0.1")
                .putString("main_server_org_port", String.valueOf(httpPort)).commit();
        JsoaConst.termVersionName = "CMS_T1_1.0.0.1";

        CommonUtil.startTerminalConfigUpdateService(app);
        runStartedService();

        String url = "http://127.0.0.1:" + httpPort + "/mobileTerminalConfig/mobileTerminalConfig/report?equip_num=860000000000001";
        await("the report with the version", () -> read(url).contains("\"sys_version_num\":\"CMS_T1_1.0.0.1\""));
        assertTrue(read(url).contains("\"standby_server_config\":\"127.0.0.1\""));
        assertTrue(!JsoaGlobalVar.network_unreachable);
    }

    @Test
    public void theAccountTheServerKeepsForTheTerminalIsHandedToTheLogin() throws Exception {
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000002");
        app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putString("main_server_config", "127.0.0.1")
                .putString("main_server_org_port", String.valueOf(httpPort)).commit();
        read("http://127.0.0.1:" + httpPort + "/mobileTerminalConfig/mobileTerminalConfig/report?equip_num=860000000000002"
                + "&extension_num=1005&password=pass,1005&port=5060");

        CommonUtil.startTerminalConfigUpdateService(app);
        runStartedService();

        await("the account", () -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "com.zdzt.SIPCONFIG".equals(i.getAction())
                && "1005".equals(i.getStringExtra("username")) && "pass,1005".equals(i.getStringExtra("password"))));
    }

    @Test
    public void theSafetyNoticesAreReadOnceAfterTheLogin() throws Exception {
        Flytek.init(app); // what MyApplication does when openTTS is on
        for (int login = 0; login < 2; login++) {
            CmaSipPhoneHelper.getInstance().getSipPhoneImpl(); // the phone registers the app's login listener
            CmaSipPhoneHelper.getInstance().getGlobalListener().onLoginResult(1);
            runStartedService();
        }
        String notice = "speak: Check your helmet and harness before work.";
        await("the notice", () -> ShadowLog.getLogsForTag("SpeechSynthesizer").stream().anyMatch(l -> l.msg.equals(notice)));
        Thread.sleep(500);
        assertEquals(1, ShadowLog.getLogsForTag("SpeechSynthesizer").stream().filter(l -> l.msg.equals(notice)).count());
    }

    private static String read(String url) throws Exception {
        try (Scanner s = new Scanner(new URL(url).openStream(), "UTF-8")) {
            return s.useDelimiter("\\A").hasNext() ? s.next() : "";
        }
    }
}
