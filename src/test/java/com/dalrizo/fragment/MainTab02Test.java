/*
 * Checks the contacts tab of the main screen. Each fixed row must open its screen, and the
 * frequent-contacts list built from stored Renmai records must be ordered correctly and open
 * chats.
 */
package com.dalrizo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.activity.AddressbookActivity;
import com.dalrizo.activity.ChatActivity;
import com.dalrizo.activity.GroupListActivity;
import com.dalrizo.activity.MyRenmaiActivity;
import com.dalrizo.activity.RenmainActivity;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTab02Test extends AppTestCase {

    /**
     * Saves a contact whose commonOrder sets its place in the frequent list.
     */
    private static void store(String id, String name, int order) throws Exception {
        Renmai r = new Renmai();
        r.setUser_id(id);
        r.setUser_name(name);
        r.setCommonOrder(order);
        CommUtil.onGetDb().save(r);
    }

    @Test
    public void rowsOpenTheirScreensAndFrequentContactsOpenChats() throws Exception {
        LoginInfo me = signIn();
        // Dropping the table first leaves exactly these three contacts.
        CommUtil.onGetDb().dropTable(Renmai.class);
        store("501", "少", 1);
        store("502", "多", 9);
        store("503", "中", 4);
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ibtn_bar_02).performClick();
        // Each pair is a row's view id and the activity its click must start. The group-create row
        // also passes the extra xinde as the string true.
        Object[][] rows = {{R.id.ll_contact_tel, AddressbookActivity.class}, {R.id.ll_contact_yiku, MyRenmaiActivity.class},
                {R.id.ll_group_create, RenmainActivity.class}, {R.id.ll_group, GroupListActivity.class}};
        for (Object[] row : rows) {
            a.findViewById((Integer) row[0]).performClick();
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[1] == RenmainActivity.class) {
                assertEquals("true", started.getStringExtra("xinde"));
            }
        }

        // The list is looked up from the window's root view, which holds the whole tab layout.
        ListView list = a.findViewById(R.id.ll_group).getRootView().findViewById(R.id.listview);
        String names = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names += ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.tv_name)).getText();
        }
        // Names come out by falling commonOrder: 9, 4, 1 gives 多中少.
        assertEquals("多中少", names);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        MessageRecent with = (MessageRecent) chat.getSerializableExtra("messageRecent");
        // Position 1 is 中 with id 503, so its chat group id is that contact id, a #, then the
        // signed-in user's id.
        assertEquals("503#" + me.getUser_id(), with.getGroupId());
        assertEquals("中", with.getUserName());
    }
}
