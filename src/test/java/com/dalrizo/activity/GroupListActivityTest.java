/*
 * Tests GroupListActivity, which lists the groups stored locally by SaveDbObject.onSaveGroups.
 * Tapping a row opens GroupDetailActivity with the group fetched fresh from the server. When the
 * screen resumes after the last stored group was deleted, it shows a toast and drops its adapter.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.ListView;

import com.dalrizo.bean.GroupSearch;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.SaveDbObject;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.xutils.db.sqlite.WhereBuilder;

public class GroupListActivityTest extends GroupTestCase {

    private GroupListActivity open() {
        return Robolectric.buildActivity(GroupListActivity.class).setup().get();
    }

    @Test
    public void storedGroupsAreListedAndATapOpensTheFreshProfile() throws Exception {
        JsonObject user = use(account());
        String name = "mine" + newMobile();
        String groupId = createGroup(token(user), name);
        // The groups are saved while the owner is still the only member, so the stored copy says
        // 1.
        SaveDbObject.onSaveGroups(api("groupsList", token(user)).get("data").toString());
        // A second account joins after the save, so only a fresh fetch will show 2 members.
        api("groupsJoin", token(account()), "group_id", groupId);

        GroupListActivity activity = open();
        ListView list = activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(name, text(list, 0, R.id.tv_name));
        // The row shows the stored count, "1 人", not the server's current count.
        assertEquals("1 人", text(list, 0, R.id.tv_num2));
        tap(list, 0);
        Intent detail = waitForStarted(activity);
        assertEquals(GroupDetailActivity.class.getName(), detail.getComponent().getClassName());
        GroupSearch group = (GroupSearch) detail.getSerializableExtra("groupSearch");
        assertEquals(groupId, group.getGroup_id());
        // member_num 2 shows the detail got the fresh server copy rather than the stored one; rank
        // "1" is the owner.
        assertEquals("2", group.getMember_num());
        assertEquals("1", group.getGroup_rank());
    }

    @Test
    public void afterLeavingTheLastGroupTheListIsEmptyAndSaysSo() throws Exception {
        JsonObject user = use(account());
        String groupId = createGroup(token(user), "last" + newMobile());
        SaveDbObject.onSaveGroups(api("groupsList", token(user)).get("data").toString());
        ActivityController<GroupListActivity> controller = Robolectric.buildActivity(GroupListActivity.class).setup();
        ListView list = controller.get().findViewById(R.id.listview);
        assertEquals(1, list.getCount());
        // Pausing and resuming makes the screen read the database again, now without the group.
        controller.pause();
        CommUtil.onGetDb().delete(GroupSearch.class, WhereBuilder.b("group_id", "=", groupId)); // as GroupDetailActivity leaves
        controller.resume();
        assertEquals("没有加入任何群组", ShadowToast.getTextOfLatestToast());
        assertNull(list.getAdapter()); // no row of the left group stays to be tapped
    }
}
