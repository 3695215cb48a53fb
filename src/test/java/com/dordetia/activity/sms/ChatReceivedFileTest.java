package com.dordetia.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import com.dordetia.domian.JsoaConst;
import java.io.File;
import java.io.FileOutputStream;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** A file offered by 1004 is listed as a file, downloaded by FTP from the chat page's link and opened from it. */
@RunWith(AppTestRunner.class)
public class ChatReceivedFileTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void offeredFileIsDownloadedAndOpened() throws Exception {
        app.loggedIn();
        String name = "notes-" + System.nanoTime() + ".txt";
        File onServer = new File(app.ftpRoot, "1001/opt/pic/" + name);
        onServer.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(onServer)) {
            out.write("site notes".getBytes("UTF-8"));
        }
        app.peer.textType = "cmt/vp";
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, "Sms-Extension: {id:n1,content_type:file}", "$$f{" + name + "}").getStatusCode());
        DBHelper db = DBHelper.getInstance();
        LoggedInApp.until("the offer stored", () -> db.getInformationsBySender("1004").getCount() == 1);
        Cursor c = db.getInformationsBySender("1004");
        c.moveToFirst();
        long row = c.getLong(c.getColumnIndex("_id"));
        assertEquals("file", c.getString(c.getColumnIndex("MIME_TYPE")));
        c.close();

        app.main.startActivity(new Intent(app.main, ExpertChartActivity.class).putExtra("sender", "1004"));
        Activity chat = app.open(ExpertChartActivity.class);
        WebView page = (WebView) chat.findViewById(R.id.webView_chat);
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        client.onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "app://clickDownload?id=" + row);
        File local = new File(JsoaConst.DOWNLOAD_FILE_PATH, name);
        LoggedInApp.until("downloaded", () -> local.length() == onServer.length());
        client.shouldOverrideUrlLoading(page, "app://clickOpen?path=" + local.getPath());
        Intent view = Shadows.shadowOf(chat).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertTrue(view.getData().toString().endsWith(name));
        assertEquals("a type a viewer matches", "text/plain", view.getType());
        File apk = new File(local.getParentFile(), "tool.apk");
        apk.createNewFile();
        client.shouldOverrideUrlLoading(page, "app://clickOpen?path=" + apk.getPath());
        assertEquals("application/vnd.android.package-archive", Shadows.shadowOf(chat).getNextStartedActivity().getType());
    }
}
