/*
 * Tests GroupMenberListActivity, which receives the member list in "renmai" and the group id in
 * "groupid". Tapping ibtn_setting toggles an edit mode that shows the action bar and a checkbox on
 * each row, and the ticked rows feed the set-manager, remove and add-to-contacts buttons. Which
 * buttons show depends on the viewer's rank: the owner gets manager and delete, a manager gets
 * delete only, and a plain member gets neither but can still add contacts.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalrizo.yiku.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

public class GroupMenberListActivityTest extends GroupTestCase {

    private GroupMenberListActivity open(String groupId, String token) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupMenberListActivity.class);
        // The member list is fetched from the server with this token and cast to Serializable to
        // fit in the extra.
        intent.putExtra("renmai", (Serializable) members(groupId, token));
        intent.putExtra("groupid", groupId);
        return Robolectric.buildActivity(GroupMenberListActivity.class, intent).setup().get();
    }

    private static View row(GroupMenberListActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * Returns the section title only when the row's header is visible, otherwise null.
     */
    private static String header(GroupMenberListActivity activity, int position) {
        return row(activity, position).findViewById(R.id.ll_type).getVisibility() == View.VISIBLE
                ? text(activity.findViewById(R.id.listview), position, R.id.tv_type) : null;
    }

    /** Ticks or unticks the member at position as the user does. */
    private static void tick(GroupMenberListActivity activity, int position) {
        // The row is built anew for each call, so the click acts on the adapter's selection state
        // for that position.
        row(activity, position).findViewById(R.id.rbtn_select).performClick();
    }

    @Test
    public void creatorSetsManagerRemovesAndAddsToContacts() throws Exception {
        JsonObject owner = use(account());
        String groupId = createGroup(token(owner), "members" + newMobile());
        // Joining in order puts the three accounts in rows 1 to 3, after the owner in row 0.
        JsonObject[] others = {account(), account(), account()};
        for (JsonObject o : others) {
            api("groupsJoin", token(o), "group_id", groupId);
        }
        GroupMenberListActivity activity = open(groupId, token(owner));
        // Outside edit mode, the checkboxes are hidden.
        assertEquals(View.GONE, row(activity, 1).findViewById(R.id.rbtn_select).getVisibility());

        activity.findViewById(R.id.ibtn_setting).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_edit_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_set_maneger).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_delete).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 1).findViewById(R.id.rbtn_select).getVisibility());

        tick(activity, 1);
        activity.findViewById(R.id.ibtn_set_maneger).performClick();
        waitForToast("设置成功");
        // Row 1, the first account, is now a manager with rank "2".
        assertEquals("2", rankOf(groupId, token(owner), id(others[0])));

        tick(activity, 1);
        tick(activity, 2);
        activity.findViewById(R.id.ibtn_delete).performClick();
        waitForToast("移除成功");
        // The second account, in row 2, is removed, while the third stays a member with rank "0".
        assertNull(rankOf(groupId, token(owner), id(others[1])));
        assertEquals("0", rankOf(groupId, token(owner), id(others[2])));

        tick(activity, 2);
        tick(activity, 3);
        activity.findViewById(R.id.ibtn_add).performClick();
        waitForToast("添加成功");
        JsonArray contacts = api("contactsList", token(owner)).getAsJsonArray("data");
        assertEquals(1, contacts.size());
        // The owner ends up with exactly one contact: the third account.
        assertEquals(id(others[2]), contacts.get(0).getAsJsonObject().get("user_id").getAsString());

        activity.findViewById(R.id.ibtn_setting).performClick();
        // A second tap on settings leaves edit mode and hides the bar and every checkbox.
        assertEquals(View.GONE, activity.findViewById(R.id.rl_edit_bar).getVisibility());
        assertEquals(View.GONE, row(activity, 3).findViewById(R.id.rbtn_select).getVisibility());
    }

    @Test
    public void sectionsAndBarFollowTheRank() throws Exception {
        JsonObject owner = account(), manager = account(), member = account();
        String groupId = createGroup(token(owner), "ranks" + newMobile());
        api("groupsJoin", token(manager), "group_id", groupId);
        api("groupsJoin", token(member), "group_id", groupId);
        // act 2 with a JSON array of user ids makes the listed users managers.
        api("groupsChangeUsers", token(owner), "group_id", groupId, "act", "2", "users", "[\"" + id(manager) + "\"]");

        use(manager);
        GroupMenberListActivity activity = open(groupId, token(manager));
        // Rows are grouped under section titles for owner, managers and members, in that order.
        assertEquals("群主", header(activity, 0));
        assertEquals("管理员", header(activity, 1));
        assertEquals("群成员", header(activity, 2));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_set_maneger).getVisibility());

        use(member);
        activity = open(groupId, token(member));
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_delete).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ibtn_set_maneger).getVisibility());
        activity.findViewById(R.id.ibtn_setting).performClick();
        // Even a plain member sees the add button in edit mode.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ibtn_add).getVisibility());
    }
}
