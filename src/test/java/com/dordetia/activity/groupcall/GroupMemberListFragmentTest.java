package com.dordetia.activity.groupcall;

import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.activity.singlecall.PersonDetailActivity;
import org.junit.Test;
import org.junit.runner.RunWith;

/** The member list (group tab index 2): presence of the current group's members, updated on change, and the detail. */
@RunWith(AppTestRunner.class)
public class GroupMemberListFragmentTest {

    /** The row of the member with this number, or null. */
    private static View row(ListView list, String number) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View v = list.getAdapter().getView(i, null, list);
            if (number.equals(((TextView) v.findViewById(R.id.content_002)).getText().toString())) {
                v.setTag(R.id.list, i);
                return v;
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void presenceShownUpdatedAndDetailOpened() throws Exception {
        try (final GroupTab t = GroupTab.login()) {
            t.main.findViewById(R.id.menu_member_button_include).performClick();
            assertTrue(t.shown() instanceof GroupMemberListFragment);
            final ListView list = t.main.findViewById(R.id.list);
            GroupTab.until("both members listed", () -> list.getAdapter().getCount() == 2 && row(list, "1003") != null
                    && row(list, "1004") != null && "Li".equals(text(row(list, "1004"), R.id.content_001)));
            assertTrue(((TextView) row(list, "1004").findViewById(R.id.content_002)).getCurrentTextColor() == Color.BLACK);

            t.peerTalks();
            GroupTab.until("talker shown", () -> text(row(list, "1004"), R.id.content_003).contains("话权中")
                    && ((TextView) row(list, "1004").findViewById(R.id.content_002)).getCurrentTextColor() == Color.BLUE);
            t.peerLeaves();
            t.peer.send("REGISTER", "1004", null, "Expires: 0", null);
            GroupTab.until("offline member in grey", () -> "不在线".equals(text(row(list, "1004"), R.id.content_003))
                    && ((TextView) row(list, "1004").findViewById(R.id.content_002)).getCurrentTextColor() == Color.GRAY);

            View li = row(list, "1004");
            int i = (Integer) li.getTag(R.id.list);
            list.performItemClick(li, i, i);
            PersonDetailActivity detail = (PersonDetailActivity) t.open(PersonDetailActivity.class);
            assertTrue(((TextView) detail.findViewById(R.id.tv_sip_number)).getText().toString().contains("1004"));
        }
    }
}
