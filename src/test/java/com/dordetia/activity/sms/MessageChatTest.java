package com.dordetia.activity.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import com.dordetia.db.DBHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

/** A message from 1004 shows the unread badge, reaches the message tab, is notified, and its row opens a chat that answers; long or empty text is refused; a draft outlives the chat;
 * the row is deleted and a new message starts from the recipient picker. */
@RunWith(AppTestRunner.class)
public class MessageChatTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    /** Text of the new-message notification, null when there is none. */
    private static String messageNotice(NotificationManager nm) {
        for (Notification n : Shadows.shadowOf(nm).getAllNotifications()) {
            CharSequence title = n.extras.getCharSequence(Notification.EXTRA_TITLE);
            if (title != null && title.toString().startsWith(app().getString(R.string.new_message))) {
                return String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        return null;
    }

    private static Context app() {
        return org.robolectric.RuntimeEnvironment.getApplication();
    }

    @Test
    public void incomingMessageListsNotifiesAndOpensAChatThatAnswers() throws Exception {
        app.loggedIn();
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, null, "hello app").getStatusCode());
        View badge = app.main.findViewById(R.id.new_message_bottom);
        LoggedInApp.until("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        app.main.findViewById(R.id.menu_sms).performClick();
        app.main.getFragmentManager().executePendingTransactions();
        ShadowLooper.idleMainLooper();
        ListView list = (ListView) app.main.findViewById(R.id.lv_conversations);
        LoggedInApp.until("a row for 1004", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        assertEquals(View.GONE, badge.getVisibility());
        ConversationItem row = (ConversationItem) list.getAdapter().getItem(0);
        assertEquals("1004 hello app 1", row.getAddress() + " " + row.getMessage() + " " + row.getUnreadCount());
        NotificationManager nm = (NotificationManager) app.main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("hello app", messageNotice(nm));

        Shadows.shadowOf(list).populateItems();
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity chat = app.open(ExpertChartActivity.class);
        assertNull(messageNotice(nm));
        assertEquals(200, app.peer.send("MESSAGE", "1001", null, null, "while open").getStatusCode()); // not notified: its chat is open
        LoggedInApp.until("both stored", () -> DBHelper.getInstance().getInformationsBySender("1004").getCount() == 2);
        assertNull(messageNotice(nm));
        EditText editor = (EditText) chat.findViewById(R.id.embedded_text_editor);
        chat.findViewById(R.id.send_button).performClick(); // empty text is refused
        editor.setText(new String(new char[151]).replace('\0', 'x'));
        chat.findViewById(R.id.send_button).performClick(); // so is text over 150 characters
        editor.setText("hello peer");
        chat.findViewById(R.id.send_button).performClick();
        assertEquals("MESSAGE hello peer", app.peerGot("MESSAGE"));
        assertEquals("", editor.getText().toString());

        editor.setText("half done"); // kept as a draft when the chat closes, back in the editor when it opens again
        app.last.pause().stop().destroy();
        app.main.startActivity(new Intent(app.main, ExpertChartActivity.class).putExtra("sender", "1004"));
        chat = app.open(ExpertChartActivity.class);
        WebView page = (WebView) chat.findViewById(R.id.webView_chat);
        Shadows.shadowOf(page).getWebViewClient().onPageFinished(page, Shadows.shadowOf(page).getLastLoadedUrl());
        assertEquals("half done", ((EditText) chat.findViewById(R.id.embedded_text_editor)).getText().toString());

        app.last.pause().stop().destroy();
        MessageFragment tab = (MessageFragment) app.main.getFragmentManager().findFragmentById(R.id.fragmentContainer);
        AdapterView.AdapterContextMenuInfo first = new AdapterView.AdapterContextMenuInfo(list.getChildAt(0), 0, 0);
        RoboMenuItem deleteOne = new RoboMenuItem(0) {
            @Override
            public ContextMenu.ContextMenuInfo getMenuInfo() {
                return first;
            }
        };
        tab.onContextItemSelected(deleteOne);
        LoggedInApp.until("the conversation deleted", () -> list.getAdapter().getCount() == 0);
        app.main.findViewById(R.id.rl_sms_new_message).performClick();
        app.open(AddContactsActivity.class);
    }
}
