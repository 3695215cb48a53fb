package com.dordetia.activity.sms;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.LoggedInApp;
import com.dordetia.activity.R;
import java.util.ArrayList;
import java.util.HashMap;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Shadows;

/** The number picker's message button opens a chat with its own row's number (the first of two rows here). */
@RunWith(AppTestRunner.class)
public class SelectCallNumTest {
    private final LoggedInApp app = new LoggedInApp();

    @After
    public void tearDown() {
        app.close();
    }

    @Test
    public void messageButtonOpensAChat() throws Exception {
        app.loggedIn();
        ArrayList<HashMap<String, Object>> nums = new ArrayList<>();
        for (String number : new String[] {"1004", "1005"}) {
            HashMap<String, Object> n = new HashMap<>();
            n.put("ItemTitle", "联系电话");
            n.put("ItemText", number);
            nums.add(n);
        }
        app.main.startActivity(new Intent(app.main, SelectCallNumActivity.class).putExtra("NumList", nums).putExtra("callName", "Li"));
        Activity pick = app.open(SelectCallNumActivity.class);
        ListView rows = (ListView) pick.findViewById(R.id.callNumList);
        Shadows.shadowOf(rows).populateItems();
        rows.getChildAt(0).findViewById(R.id.sendMsgBtn).performClick();
        Intent chat = app.next();
        assertEquals(ExpertChartActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("1004", chat.getStringExtra("sender"));
    }
}
