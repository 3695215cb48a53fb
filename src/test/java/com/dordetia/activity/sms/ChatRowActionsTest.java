package com.dordetia.activity.sms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The chat page's copy, forward and delete links on a received message. */
@RunWith(AppTestRunner.class)
public class ChatRowActionsTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void copyForwardAndDeleteAMessage() throws Exception {
        app.loggedIn();
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, null, "meet at gate 2").getStatusCode());
        DBHelper db = DBHelper.getInstance();
        LoggedInApp.until("stored", () -> db.getInformationsBySender("1004").getCount() == 1);
        Cursor c = db.getInformationsBySender("1004");
        c.moveToFirst();
        long row = c.getLong(c.getColumnIndex("_id"));
        c.close();
        app.main.startActivity(new Intent(app.main, ExpertChartActivity.class).putExtra("sender", "1004"));
        Activity chat = app.open(ExpertChartActivity.class);
        WebView page = (WebView) chat.findViewById(R.id.webView_chat);
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        client.onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());

        client.shouldOverrideUrlLoading(page, "app://copyMessage?id=" + row + "&type=text");
        ClipboardManager clip = (ClipboardManager) chat.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("meet at gate 2", clip.getText().toString());

        client.shouldOverrideUrlLoading(page, "app://forwardMessage?id=" + row + "&type=text");
        Intent pick = Shadows.shadowOf(chat).getNextStartedActivityForResult().intent;
        assertEquals(AddContactsActivity.class.getName(), pick.getComponent().getClassName());
        Shadows.shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("contacts", "1004")
                .putExtra("id", pick.getStringExtra("id")).putExtra("type", pick.getStringExtra("type")));
        assertEquals("MESSAGE meet at gate 2", app.peerGot("MESSAGE"));

        client.shouldOverrideUrlLoading(page, "app://delectMessage?sms_Id=" + row + "&type=text");
        assertEquals(null, db.getSipInformationById(row));
    }
}
