package com.dordetia.activity.discover.disaster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.activity.audio.SoundRecorderActivity;
import com.dordetia.activity.discover.DiscoverActivity;
import com.dordetia.activity.filetransport.FileViewActivity;
import com.dordetia.activity.video.CameraActivity;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.BackResult;
import com.dordetia.domian.JsoaConst;
import com.dordetia.image.select.GridViewSelectActivity;
import com.dordetia.jsoa.R2;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** Disaster report from the discover tab: files from the camera and the file browser, checks, save, upload, list and delete. */
@RunWith(AppTestRunner.class)
public class DisasterReportTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void pickerWithoutStorageStaysOpenWhenTheAlbumBarIsTapped() {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        ActivityController<GridViewSelectActivity> pickerCtl = Robolectric.buildActivity(GridViewSelectActivity.class, new Intent()).setup();
        pickerCtl.get().findViewById(R2.Id.id_bottom_ly).performClick();
        assertEquals("暂无外部存储", ShadowToast.getTextOfLatestToast());
    }

    /** The media store holding one picture: every query for images answers that row. */
    public static class Images extends ContentProvider {
        static String path;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (uri.getPath().contains("images")) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < projection.length; i++) {
                    switch (projection[i]) {
                        case MediaStore.Images.Media._ID: row[i] = "7"; break;
                        case MediaStore.Images.Media.DATA: row[i] = path; break;
                        case MediaStore.Images.Media.SIZE: row[i] = String.valueOf(new File(path).length()); break;
                        case MediaStore.Images.Media.MIME_TYPE: row[i] = "image/jpeg"; break;
                        case MediaStore.Images.Media.BUCKET_ID: row[i] = "3"; break;
                        case MediaStore.Images.Media.BUCKET_DISPLAY_NAME: row[i] = "Pictures"; break;
                        default: row[i] = "32"; break;
                    }
                }
                c.addRow(row);
            }
            return c;
        }

        @Override
        public boolean onCreate() { return true; }
        @Override
        public String getType(Uri uri) { return null; }
        @Override
        public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override
        public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private static File picture(File dir, String name) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            Bitmap.createBitmap(32, 24, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return f;
    }

    /** What the page sends for a file it was given by addFileIcon. */
    private static JSONObject pageFile(String type, String path) throws Exception {
        return new JSONObject().put("fileName", URLEncoder.encode(path, "UTF-8")).put("filePicUrl", "")
                .put("fileType", type).put("temperature", "");
    }

    private static String submit(String des, String op, String id) throws Exception {
        return new JSONObject().put("des_info", des).put("operationType", op).put("eventId", "").put("id", id).toString();
    }

    @Test
    public void reportWithFilesIsSavedUploadedListedAndDeleted() throws Exception {
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        app.loggedIn();
        app.main.findViewById(R.id.menu_discover).performClick();
        ShadowLooper.idleMainLooper();
        ((ListView) app.main.findViewById(R.id.discovery_list)).performItemClick(null, 0, 0); // data collection
        Activity list = app.open(DiscoverActivity.class);
        @SuppressWarnings("unchecked")
        ActivityController<DiscoverActivity> listCtl = (ActivityController<DiscoverActivity>) app.last;
        ListView reports = (ListView) list.findViewById(R.id.event_message_list);
        assertEquals(0, reports.getCount());
        list.findViewById(R.id.add_event_report).performClick();
        Activity add = app.open(DiscoverActivity.class);
        WebView webView = (WebView) add.findViewById(R.id.data_web);
        ShadowWebView web = Shadows.shadowOf(webView);
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("file:///android_asset/addMessageSiChuan.html?"));
        Object bridge = web.getJavascriptInterface("DataCollection");
        java.lang.reflect.Method send = bridge.getClass().getMethod("showInfoFromJs", String.class, String.class, String.class);

        // the page's own checks: files first, then the description
        send.invoke(bridge, submit("flood at the bridge", "save", ""), "[]", "");
        ShadowLooper.idleMainLooper();
        assertEquals("未采集信息", ShadowToast.getTextOfLatestToast());

        // a photo from the camera and a file from the file browser reach the page
        ShadowActivity shadowAdd = Shadows.shadowOf(add);
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "app://shot");
        Intent shot = shadowAdd.getNextStartedActivityForResult().intent;
        assertEquals(CameraActivity.class.getName(), shot.getComponent().getClassName());
        File photo = picture(new File(JsoaConst.SDCARD, "DCIM"), "bridge-" + System.nanoTime() + ".jpg");
        shadowAdd.receiveResult(shot, Activity.RESULT_OK, new Intent().putExtra("filepath", photo.getPath()));
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:addFileIcon(\"picture\",\""
                + URLEncoder.encode(photo.getPath(), "UTF-8")));

        web.getWebViewClient().shouldOverrideUrlLoading(webView, "app://otherFile");
        Intent other = shadowAdd.getNextStartedActivityForResult().intent;
        assertEquals(FileViewActivity.class.getName(), other.getComponent().getClassName());
        File doc = new File(JsoaConst.SDCARD, "notes-" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(doc)) {
            out.write("water level 3.2 m".getBytes("UTF-8"));
        }
        ActivityController<FileViewActivity> browser = Robolectric.buildActivity(FileViewActivity.class, other).setup();
        ListView files = (ListView) browser.get().findViewById(R.id.file_viewer);
        int row = -1;
        for (int i = 0; i < files.getCount(); i++) {
            View v = files.getAdapter().getView(i, null, files);
            if (doc.getName().equals(((TextView) v.findViewById(R.id.file_name)).getText().toString())) {
                row = i;
            }
        }
        assertTrue("file not listed", row >= 0);
        files.performItemClick(null, row, row);
        assertTrue(browser.get().isFinishing());
        Intent picked = Shadows.shadowOf(browser.get()).getResultIntent();
        assertEquals(doc.getPath(), picked.getStringExtra("filepath"));
        shadowAdd.receiveResult(other, Activity.RESULT_OK, picked);
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().contains(URLEncoder.encode(doc.getPath(), "UTF-8")));

        // the gallery link opens the picker; the picture checked there comes back to the page
        File shelf = picture(new File(JsoaConst.SDCARD, "Pictures"), "levee-" + System.nanoTime() + ".jpg");
        Robolectric.setupContentProvider(Images.class, "media");
        Images.path = shelf.getPath();
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "app://gallery?count=2");
        Intent gallery = shadowAdd.getNextStartedActivityForResult().intent;
        assertEquals(GridViewSelectActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals(2, gallery.getIntExtra("nowLength", 0));
        ActivityController<GridViewSelectActivity> pickerCtl = Robolectric.buildActivity(GridViewSelectActivity.class, gallery).setup();
        GridView grid = (GridView) pickerCtl.get().findViewById(R2.Id.id_gridView);
        LoggedInApp.until("pictures listed", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        View cell = grid.getAdapter().getView(0, null, grid);
        cell.findViewById(R2.Id.media_item_check).performClick();
        pickerCtl.get().findViewById(R2.Id.id_selectCommit_btn).performClick();
        assertTrue(pickerCtl.get().isFinishing());
        shadowAdd.receiveResult(gallery, Activity.RESULT_OK, Shadows.shadowOf(pickerCtl.get()).getResultIntent());
        ShadowLooper.idleMainLooper();
        assertTrue(web.getLastLoadedUrl(), web.getLastLoadedUrl().startsWith("javascript:addFileIcon(\"picture\",\""
                + URLEncoder.encode(shelf.getPath(), "UTF-8")));

        // the recorder is asked to record into a file of its own
        web.getWebViewClient().shouldOverrideUrlLoading(webView, "app://soundRecording");
        Intent rec = shadowAdd.getNextStartedActivityForResult().intent;
        assertEquals(SoundRecorderActivity.class.getName(), rec.getComponent().getClassName());
        assertNotNull(rec.getStringExtra("filePath"));

        JSONArray both = new JSONArray().put(pageFile("picture", photo.getPath())).put(pageFile("text", doc.getPath()));
        send.invoke(bridge, submit("", "save", ""), both.toString(), "");
        ShadowLooper.idleMainLooper();
        assertEquals("请填写现场描述", ShadowToast.getTextOfLatestToast());

        // save keeps the record and its files and tells the page the new id
        send.invoke(bridge, submit("flood at the bridge", "save", ""), both.toString(), "");
        ShadowLooper.idleMainLooper();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        String setId = web.getLastLoadedUrl();
        assertTrue(setId, setId.startsWith("javascript:setId(\""));
        String id = setId.substring("javascript:setId(\"".length(), setId.lastIndexOf('"'));
        assertEquals(2, DBHelper.getInstance().getFilesByDisasterId(Long.parseLong(id)).size());

        // upload while the report server is unreachable: the error is shown and the wait dialog closes
        String orgPort = BackResult.orgPort;
        try (java.net.ServerSocket closed = new java.net.ServerSocket(0)) {
            BackResult.orgPort = String.valueOf(closed.getLocalPort());
        }
        send.invoke(bridge, submit("flood at the bridge", "upload", id), both.toString(), "");
        LoggedInApp.until("network error shown", () -> "网络异常".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertTrue(!ShadowDialog.getLatestDialog().isShowing());
        assertEquals(Integer.valueOf(0), (Object) DBHelper.getInstance().getDisasterRecordById(Long.parseLong(id)).getUPLOADSTATUS());
        BackResult.orgPort = orgPort;

        // upload: each file by FTP, then the report to the server; the record is marked reported
        send.invoke(bridge, submit("flood at the bridge", "upload", id), both.toString(), "");
        LoggedInApp.until("report posted", () -> !app.server.clueReports().isEmpty());
        List<Map<String, String>> got = app.server.clueReports();
        assertEquals("flood at the bridge", got.get(0).get("desInfo"));
        assertEquals("1001", got.get(0).get("sip"));
        String[] route = got.get(0).get("routeAndStatus").split(",");
        assertEquals(2, route.length);
        for (String r : route) {
            String name = r.substring(0, r.indexOf('@'));
            // the files were already on the server from the failed try, so each went up under a new name
            assertTrue(r, name.contains("(1)") && new File(app.ftpRoot, "1001/sichuanData/" + name).exists());
        }
        LoggedInApp.until("report marked", () -> add.isFinishing());
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Integer.valueOf(1), (Object) DBHelper.getInstance().getDisasterRecordById(Long.parseLong(id)).getUPLOADSTATUS());

        // the list shows it as reported; long press selects it, delete asks and removes it
        listCtl.pause().resume();
        ShadowLooper.idleMainLooper();
        assertEquals(1, reports.getCount());
        View item = reports.getAdapter().getView(0, null, reports);
        assertEquals("已上报", ((TextView) item.findViewById(R.id.event_msg_state)).getText().toString());
        reports.getOnItemLongClickListener().onItemLongClick(reports, item, 0, reports.getItemIdAtPosition(0));
        list.findViewById(R.id.delete_report).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, reports.getCount());
        assertEquals(null, DBHelper.getInstance().getDisasterRecordById(Long.parseLong(id)));

        // long press a row, select all, uncheck that row again: delete keeps it
        DBHelper.getInstance().insertDisasterRecord("0", "0", 1L, "dam", BackResult.phone, BackResult.serverback, 0);
        DBHelper.getInstance().insertDisasterRecord("0", "0", 2L, "road", BackResult.phone, BackResult.serverback, 0);
        listCtl.pause().resume();
        View first = reports.getAdapter().getView(0, null, reports);
        long kept = Long.parseLong(((TextView) first.findViewById(R.id.event_msg_id)).getText().toString());
        reports.getOnItemLongClickListener().onItemLongClick(reports, first, 0, reports.getItemIdAtPosition(0));
        list.findViewById(R.id.check_all).performClick();
        reports.getOnItemClickListener().onItemClick(reports, first, 0, reports.getItemIdAtPosition(0));
        list.findViewById(R.id.delete_report).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, reports.getCount());
        assertNotNull(DBHelper.getInstance().getDisasterRecordById(kept));
    }
}
