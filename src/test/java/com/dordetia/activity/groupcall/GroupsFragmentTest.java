package com.dordetia.activity.groupcall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.dordetia.activity.AppTestRunner;
import com.dordetia.activity.R;
import com.dordetia.activity.sms.AddContactsActivity;
import com.dordetia.domian.JsoaGlobalVar;
import java.util.concurrent.TimeUnit;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The group list (group tab index 1): the login's groups, switching (and a refused switch), temporary-group delete and
 * the offline toast. */
@RunWith(AppTestRunner.class)
public class GroupsFragmentTest {

    private static int row(ListView list, String name) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(name + ",")) {
                return i;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static void tap(ListView list, int i) {
        list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
    }

    /** Long-presses a row and picks a context-menu entry (1 delete, 2 modify), as the list's menu does. */
    private static void menu(GroupsFragment f, ListView list, int i, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
        f.onContextItemSelected(new RoboMenuItem(item));
    }

    @Test
    public void listSwitchDeleteAndOffline() throws Exception {
        try (final GroupTab t = GroupTab.login("tmp_Patrol")) {
            t.main.findViewById(R.id.menu_groupcall).performClick();
            final TextView current = t.main.findViewById(R.id.tv_current_group);
            GroupTab.until("default group", () -> "Field".equals(current.getText().toString()));
            t.main.findViewById(R.id.menu_create_group_button_include).performClick();
            GroupsFragment f = (GroupsFragment) t.shown();
            ListView list = t.main.findViewById(R.id.groups);
            assertEquals(3, list.getAdapter().getCount());

            // the server refuses a switch to a group the user was taken out of: the current group stays
            String patrol = String.valueOf(list.getAdapter().getItem(row(list, "Patrol"))).split(",")[1];
            t.orgHttp("/cmt/otherDevice/ptt/modify?number=" + patrol + "&name=tmp_Patrol&members=1004");
            tap(list, row(list, "Patrol"));
            for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(20)) {
                ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            }
            assertEquals("Field", current.getText().toString());
            assertEquals("Field,9002", JsoaGlobalVar.currentGroup);
            assertTrue("list kept", t.shown() == f);

            tap(list, row(list, "Dispatch"));
            GroupTab.until("switched", () -> "切组成功".equals(ShadowToast.getTextOfLatestToast()) && t.shown() instanceof GroupCallFragment
                    && "Dispatch".equals(((TextView) t.main.findViewById(R.id.tv_current_group)).getText().toString()));
            assertEquals("Dispatch,9001", JsoaGlobalVar.currentGroup);

            t.main.findViewById(R.id.menu_create_group_button_include).performClick();
            f = (GroupsFragment) t.shown();
            list = t.main.findViewById(R.id.groups);
            menu(f, list, row(list, "Patrol"), 1);
            GroupTab.until("temporary group deleted", () -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
            menu(f, list, row(list, "Dispatch"), 1);
            GroupTab.until("fixed group kept", () -> "没有权限，请联系管理员授权".equals(ShadowToast.getTextOfLatestToast()));

            // a new temporary group: the add button (shown with dynamic_createGroup), name, a member, confirm
            t.app.getSharedPreferences("com.dordetia.jsoa_preferences", 0).edit().putBoolean("dynamic_createGroup", true).commit();
            t.main.findViewById(R.id.return_to_ptt).performClick();
            t.shown();
            t.main.findViewById(R.id.menu_create_group_button_include).performClick();
            t.shown();
            t.main.findViewById(R.id.add_new_group).performClick();
            AddContactsActivity add = (AddContactsActivity) t.open(AddContactsActivity.class);
            ((TextView) add.findViewById(R.id.goup_name_content)).setText("Night");
            ListView people = add.findViewById(R.id.lv_contacts);
            for (int i = 0; i < people.getAdapter().getCount(); i++) {
                View v = people.getAdapter().getView(i, null, people);
                if ("Li".equals(((TextView) v.findViewById(R.id.content_001)).getText().toString())) {
                    v.findViewById(R.id.img_check_box).performClick();
                }
            }
            add.findViewById(R.id.btAddGroup).performClick();
            GroupTab.until("temporary group created", () -> "创建成功".equals(ShadowToast.getTextOfLatestToast()) && add.isFinishing());

            list = t.main.findViewById(R.id.groups);
            JsoaGlobalVar.network_error = true;
            tap(list, row(list, "Field"));
            GroupTab.until("offline toast", () -> ShadowToast.showedToast("网络异常，暂不能切组"));
            JsoaGlobalVar.network_error = false;
        }
    }
}
