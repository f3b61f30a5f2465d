/*
 * Tests group search and join on AddGroupNewActivity with GroupTestCase helpers. Group types come
 * from the server and are stored with CommUtil.onSaveGroupsType before the screen opens, and the
 * type popup narrows the search. An accepted join removes the hit and stores the group locally; a
 * refused one keeps the row and stores nothing.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class AddGroupNewActivityTest extends GroupTestCase {

    private static ListAdapter search(AddGroupNewActivity activity, String name) {
        ListView list = activity.findViewById(R.id.listview);
        ((EditText) activity.findViewById(R.id.et_name)).setText(name);
        activity.findViewById(R.id.btn_search).performClick();
        // Waits until the reply has given the list an adapter.
        waitUntil(() -> list.getAdapter() != null);
        return list.getAdapter();
    }

    /** Taps the join button of a hit; returns its row. */
    private static View join(AddGroupNewActivity activity, int position) {
        ListView list = activity.findViewById(R.id.listview);
        // A fresh row view from the adapter, with no convertView, whose button is clicked directly
        // rather than through the ListView.
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(R.id.btn_join).performClick();
        return row;
    }

    @Test
    public void pickTypeSearchAndJoin() throws Exception {
        JsonObject owner = account();
        String name = "find" + newMobile();
        // Two groups share the name prefix but get different type arguments, so picking one type
        // leaves a single hit.
        String groupId = createGroup(token(owner), name + "a", "3");
        createGroup(token(owner), name + "b", "1");
        JsonObject user = use(account());
        // Stored before the screen is built, so the type popup has entries to list.
        CommUtil.onSaveGroupsType(api("groupsType", null).get("data").toString());
        AddGroupNewActivity activity = Robolectric.buildActivity(AddGroupNewActivity.class).setup().get();

        activity.findViewById(R.id.btn_kind).performClick();
        ListView types = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listview);
        assertEquals(3, types.getAdapter().getCount());
        tap(types, 2);
        assertEquals("兴趣爱好", ((Button) activity.findViewById(R.id.btn_kind)).getText().toString());

        ListAdapter hits = search(activity, name);
        assertEquals(1, hits.getCount());
        View row = join(activity, 0);
        assertEquals(name + "a", ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
        waitForToast("加入成功");
        // The joiner then holds rank "0" in the group, the group is stored locally, and the hit is
        // gone from the list.
        assertEquals("0", rankOf(groupId, token(user), id(user)));
        assertNotNull(stored(groupId));
        assertEquals(0, hits.getCount());
    }

    @Test
    public void refusedJoinKeepsTheRow() throws Exception {
        JsonObject user = use(account());
        String name = "own" + newMobile();
        // The searching user owns this group, so the join is refused.
        String groupId = createGroup(token(user), name);
        AddGroupNewActivity activity = Robolectric.buildActivity(AddGroupNewActivity.class).setup().get();
        ListAdapter hits = search(activity, name);
        join(activity, 0);
        waitForToast("您已经是群成员");
        assertEquals(1, hits.getCount());
        assertNull(stored(groupId));
    }
}
