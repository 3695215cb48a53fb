package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import java.io.InputStream;
import java.net.URL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;

/** A local contact added from the contacts page: kept on the phone under the local node and synced to the server. */
@RunWith(AppTestRunner.class)
public class LocalContactsTest {
    private static int row(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.content_001)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void addedLocalContactIsListedAndSynced() throws Exception {
        CallScreens s = new CallScreens();
        try {
            s.singleTab().getView().findViewById(R.id.ly_contacts).performClick();
            ContactsFragment contacts = (ContactsFragment) CallScreens.shown(s.main);
            ListView list = (ListView) contacts.getView().findViewById(R.id.lv_contacts);
            int local = row(list, s.app.getString(R.string.local_contacts));
            list.getAdapter().getView(local, null, list).findViewById(R.id.img_add_contacts).performClick();

            AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
            ((EditText) dialog.findViewById(R.id.etName)).setText("Wang");
            ((EditText) dialog.findViewById(R.id.etSip)).setText("1002");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            assertTrue("listed", CallScreens.waitFor(() -> row(list, "Wang") > local));
            String[] onServer = {""};
            assertTrue("synced", CallScreens.waitFor(() -> {
                try (InputStream in = new URL("http://127.0.0.1:" + s.httpPort + "/smallApps/generator/localLinkman/find?sip_account=1003").openStream()) {
                    onServer[0] = new String(in.readAllBytes(), "UTF-8");
                } catch (Exception e) {
                    onServer[0] = e.toString();
                }
                return onServer[0].contains("Wang") && onServer[0].contains("1002");
            }));
        } finally {
            s.stop();
        }
    }
}
