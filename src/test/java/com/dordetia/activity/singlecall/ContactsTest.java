package com.dordetia.activity.singlecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The contacts page of the single tab: the org tree, the name filter, a person's detail and a call from it into their history. */
@RunWith(AppTestRunner.class)
public class ContactsTest {
    /** Position of the row that shows this name. */
    private static int row(ListView list, String title) {
        ListAdapter a = list.getAdapter();
        for (int i = 0; i < a.getCount(); i++) {
            if (title.equals(((TextView) a.getView(i, null, list).findViewById(R.id.content_001)).getText().toString())) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void contactTreeFilterDetailAndCall() throws Exception {
        CallScreens s = new CallScreens();
        try {
            s.singleTab().getView().findViewById(R.id.ly_contacts).performClick();
            ContactsFragment contacts = (ContactsFragment) CallScreens.shown(s.main);
            ListView list = (ListView) contacts.getView().findViewById(R.id.lv_contacts);
            assertTrue("tree expanded", row(list, "Zhao") >= 0 && row(list, "Li") >= 0);

            ((EditText) contacts.getView().findViewById(R.id.et_contacts_keyword)).setText("Li");
            CallScreens.waitFor(() -> row(list, "Zhao") < 0);
            assertEquals(-1, row(list, "Zhao"));
            int li = row(list, "Li");
            list.performItemClick(null, li, li);

            PersonDetailActivity detail = s.open(PersonDetailActivity.class);
            assertEquals("1004", ((TextView) detail.findViewById(R.id.tv_sip_number)).getText().toString());
            assertEquals("Li", ((TextView) detail.findViewById(R.id.tv_user_name)).getText().toString());
            ListView history = (ListView) detail.findViewById(R.id.lv_dial_record);
            assertEquals(0, history.getAdapter().getCount());

            detail.findViewById(R.id.menu_voice_dial).performClick();
            SingleCallActivity call = s.open(SingleCallActivity.class);
            assertNotNull(s.peer.await("INVITE", 5000));
            assertTrue(CallScreens.waitFor(() -> CallScreens.shown(call) instanceof TalkingCallFragment));
            call.findViewById(R.id.iv_hang_up).performClick();
            assertTrue(s.closes(call));
            assertTrue("call in the history", CallScreens.waitFor(() -> {
                detail.onResume();
                return history.getAdapter().getCount() == 1;
            }));
        } finally {
            s.stop();
        }
    }
}
