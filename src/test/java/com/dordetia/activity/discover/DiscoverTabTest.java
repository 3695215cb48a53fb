package com.dordetia.activity.discover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.activity.video.CameraActivity;
import com.dordetia.domian.JsoaConst;
import com.dordetia.image.select.GridViewSelectActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

/** Discover tab: the rows its flags turn on, each opening its screen, the red dot, and the web features' pages. */
@RunWith(AppTestRunner.class)
public class DiscoverTabTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    private ShadowWebView web(Activity a) {
        return Shadows.shadowOf((WebView) a.findViewById(R.id.attendance_web));
    }

    /** The page the screen loaded exists among the assets; returns its query. */
    private String page(Activity a, String name) {
        String url = web(a).getLastLoadedUrl();
        assertTrue(url, url.startsWith("file:///android_asset/" + name));
        assertTrue(name, new File("src/main/assets/" + name).exists());
        return url.substring(url.indexOf(name) + name.length());
    }

    @Test
    public void rowsOpenTheirScreensAndWebPagesWork() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit()
                .putBoolean("isDiscoveryAttendance", true).putBoolean("isDiscoveryApkManage", true)
                .putBoolean("isRiverCourse", true).putBoolean("isHuBeiChengWu", true).putBoolean("isWorkReport", true).commit();
        app.loggedIn();
        app.main.findViewById(R.id.menu_discover).performClick();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) app.main.findViewById(R.id.discovery_list);
        assertNotNull(list);
        Map<String, Class<?>> rows = new LinkedHashMap<>();
        rows.put(app.main.getString(R.string.data_collection), DiscoverActivity.class);
        rows.put(app.main.getString(R.string.ems_pop_item), GridViewSelectActivity.class);
        rows.put(app.main.getString(R.string.take_camera_picture), CameraActivity.class);
        rows.put(app.main.getString(R.string.discover_attendance), DiscoverAttendanceActivity.class);
        rows.put(app.main.getString(R.string.discover_apkmanage), DiscoverApkManageActivity.class);
        rows.put(app.main.getString(R.string.discover_task_execute), DiscoverTaskExecuteActivity.class);
        rows.put(app.main.getString(R.string.discover_river_course_info), DiscoverRiverCourseInfoActivity.class);
        rows.put(app.main.getString(R.string.discover_water_alarm_List), DiscoverWaterAlarmListActivity.class);
        rows.put(app.main.getString(R.string.discover_routing_list), DiscoverRoutingListActivity.class);
        rows.put(app.main.getString(R.string.discover_fault_report), DiscoverFaultReportActivity.class);
        rows.put(app.main.getString(R.string.discover_spare_part), DiscoverSparePartListActivity.class);
        rows.put(app.main.getString(R.string.discover_document_list), DiscoverDocumentListActivity.class);
        rows.put(app.main.getString(R.string.discover_work_report), DiscoverWorkReportActivity.class);
        assertEquals(rows.size(), list.getCount());
        for (int i = 0; i < list.getCount(); i++) {
            String name = ((DiscoveryItem) list.getAdapter().getItem(i)).getName();
            assertTrue(name, rows.containsKey(name));
            list.performItemClick(null, i, i);
            Intent next = app.next();
            assertNotNull(name, next);
            assertEquals(name, rows.get(name).getName(), next.getComponent().getClassName());
        }

        // a task delivered by the server shows the red dot on the task rows
        app.main.sendBroadcast(new Intent("com.dordetia.showDiscoveryCircle"));
        ShadowLooper.idleMainLooper();
        for (int i = 0; i < list.getCount(); i++) {
            DiscoveryItem item = (DiscoveryItem) list.getAdapter().getItem(i);
            boolean task = item.getName().equals(app.main.getString(R.string.discover_task_execute))
                    || item.getName().equals(app.main.getString(R.string.discover_routing_list));
            assertEquals(item.getName(), task, item.isNew());
        }

        // attendance: the page reads the account and the position through its bridge
        app.main.startActivity(new Intent(app.main, DiscoverAttendanceActivity.class));
        Activity a = app.open(DiscoverAttendanceActivity.class);
        page(a, "attendance.html");
        Object bridge = web(a).getJavascriptInterface("attendance");
        JSONObject info = new JSONObject((String) bridge.getClass().getMethod("getBaseINfo").invoke(bridge));
        assertEquals("1001", info.getString("sip"));
        assertEquals("127.0.0.1", info.getString("ip"));
        assertTrue(new JSONObject((String) bridge.getClass().getMethod("getCoordinate").invoke(bridge)).has("lon"));

        // documents: a link of the page fetches the file from the server by FTP
        File doc = new File(app.ftpRoot, "1001/sichuanData/manual-" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("manual".getBytes("UTF-8"));
        }
        app.main.startActivity(new Intent(app.main, DiscoverDocumentListActivity.class));
        a = app.open(DiscoverDocumentListActivity.class);
        String q = page(a, "documentList.html");
        assertTrue(q, q.contains("sip=1001"));
        bridge = web(a).getJavascriptInterface("attendance");
        bridge.getClass().getMethod("setApkDownLoadUrl", String.class).invoke(bridge, "?f=/sichuanData/" + doc.getName());
        File got = new File(JsoaConst.DOWNLOAD_FILE_PATH, doc.getName());
        LoggedInApp.until("document downloaded", () -> got.exists() && got.length() == doc.length());
        assertEquals("manual", new String(Files.readAllBytes(got.toPath()), "UTF-8"));

        // routing list: report link opens the report screen with the task, the detail opens in place, back returns to the list
        app.main.startActivity(new Intent(app.main, DiscoverRoutingListActivity.class));
        a = app.open(DiscoverRoutingListActivity.class);
        q = page(a, "routingList.html");
        ShadowWebView w = web(a);
        w.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.attendance_web),
                "file:///android_asset/addMessageSiChuan.html" + q + "&eventId=E7&dataId=D9&status=0&pageType=s&oldStatus=");
        Intent report = app.next();
        assertEquals(DiscoverActivity.class.getName(), report.getComponent().getClassName());
        assertEquals("add", report.getStringExtra("comFrom"));
        assertEquals("E7", report.getStringExtra("eventId"));
        assertEquals("D9", report.getStringExtra("dataId"));
        assertTrue(report.getStringExtra("ip_port").endsWith(":" + app.main.getSharedPreferences("com.dordetia.jsoa_preferences", 0).getString("org_port", "")));
        w.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.attendance_web),
                "file:///android_asset/routingDetail.html" + q + "&dataId=D9");
        assertTrue(w.getLastLoadedUrl().contains("routingDetail.html"));
        a.onBackPressed();
        assertTrue(w.getLastLoadedUrl().contains("routingList.html"));
        assertFalse(a.isFinishing());
        w.getWebViewClient().shouldOverrideUrlLoading((WebView) a.findViewById(R.id.attendance_web), "app://returnPage");
        assertTrue(a.isFinishing());
    }
}
