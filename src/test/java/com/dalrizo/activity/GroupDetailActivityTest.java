/*
 * Tests GroupDetailActivity, which shows the GroupSearch passed in its "groupSearch" extra. Its
 * action button follows the viewer's standing: 加入群组 for an outsider, 退出群组 for a member, and 解散群组
 * for the owner. Joining acts at once, while leaving and dissolving first ask for confirmation in
 * a dialog. Outcomes are checked on the server through rankOf and in the local GroupSearch table
 * through stored.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class GroupDetailActivityTest extends GroupTestCase {

    private GroupDetailActivity open(GroupSearch group) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GroupDetailActivity.class);
        // The group is fetched from the server as the viewing user sees it, since the button
        // depends on that user's rank.
        intent.putExtra("groupSearch", group);
        return Robolectric.buildActivity(GroupDetailActivity.class, intent).setup().get();
    }

    private static String button(GroupDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.btn_join)).getText().toString();
    }

    /** Taps the button, then 确定 in the dialog it opens; waits for the screen to close. */
    private static void confirmButton(GroupDetailActivity activity) {
        activity.findViewById(R.id.btn_join).performClick();
        // Presses the confirm button of the latest SweetAlert dialog, which the leave and dissolve
        // actions open first.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        waitUntil(activity::isFinishing);
    }

    @Test
    public void profileShowsTheGroupAndOpensChatAndMembers() throws Exception {
        JsonObject owner = account();
        String name = "profile" + newMobile();
        String groupId = createGroup(token(owner), name);
        JsonObject member = use(account());
        api("groupsJoin", token(member), "group_id", groupId);
        GroupSearch group = groupAs(token(member), groupId);
        GroupDetailActivity activity = open(group);

        // Expects the introduction in the form "intro of " followed by the name.
        assertEquals("intro of " + name, ((EditText) activity.findViewById(R.id.et_interduce)).getText().toString());
        assertEquals(name, text(activity.findViewById(R.id.listview), 0, R.id.tv_content));
        assertEquals("同行交流", text(activity.findViewById(R.id.listview), 1, R.id.tv_content));
        // Two people: the owner and the member who joined.
        assertEquals("2人", text(activity.findViewById(R.id.listview_num), 0, R.id.tv_content));
        assertEquals("退出群组", button(activity));
        ImageButton head = activity.findViewById(R.id.ibtn_head);
        // The head picture loads asynchronously, so the test polls until a bitmap 12 pixels wide
        // is shown.
        waitUntil(() -> {
            Drawable d = head.getDrawable();
            return d instanceof BitmapDrawable && ((BitmapDrawable) d).getBitmap().getWidth() == 12;
        });

        activity.findViewById(R.id.btn_chat).performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat is opened with a MessageRecent carrying the group's IM id as groupId and the
        // group name as userName.
        MessageRecent recent = (MessageRecent) chat.getSerializableExtra("messageRecent");
        assertEquals(group.getGroupId(), recent.getGroupId());
        assertEquals(name, recent.getUserName());

        tap(activity.findViewById(R.id.listview_num), 0);
        Intent members = waitForStarted(activity);
        assertEquals(GroupMenberListActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(groupId, members.getStringExtra("groupid"));
        // The member list is passed on with the owner first and then the member who joined.
        List<Renmai> renmai = (List<Renmai>) members.getSerializableExtra("renmai");
        assertEquals(id(owner), renmai.get(0).getUser_id());
        assertEquals(id(member), renmai.get(1).getUser_id());
    }

    @Test
    public void outsiderJoinsAtOnce() throws Exception {
        String groupId = createGroup(token(account()), "join" + newMobile());
        JsonObject user = use(account());
        GroupDetailActivity activity = open(groupAs(token(user), groupId));
        assertEquals("加入群组", button(activity));
        activity.findViewById(R.id.btn_join).performClick();
        waitUntil(activity::isFinishing);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        // A plain member has rank "0"; the owner is "1" and a manager is "2" elsewhere in these
        // tests.
        assertEquals("0", rankOf(groupId, token(user), id(user)));
        assertNotNull(stored(groupId));
    }

    @Test
    public void memberLeavesAndOwnerDissolvesAfterConfirm() throws Exception {
        JsonObject owner = account(), member = use(account());
        String groupId = createGroup(token(owner), "leave" + newMobile());
        api("groupsJoin", token(member), "group_id", groupId);
        GroupSearch group = groupAs(token(member), groupId);
        // Stored locally first so the test can check that leaving removes the local copy.
        CommUtil.onGetDb().save(group);
        GroupDetailActivity activity = open(group);
        confirmButton(activity);
        assertEquals("已退出群组", ShadowToast.getTextOfLatestToast());
        // A null rank means the user is no longer a member.
        assertNull(rankOf(groupId, token(owner), id(member)));
        assertNull(stored(groupId));

        use(owner);
        activity = open(groupAs(token(owner), groupId));
        assertEquals("解散群组", button(activity));
        confirmButton(activity);
        assertEquals("群组已解散", ShadowToast.getTextOfLatestToast());
        // After dissolving, an update of the group reports that it no longer exists.
        assertEquals("群组不存在", api("groupsUpdate", token(owner), "group_id", groupId).get("message").getAsString());
    }
}
