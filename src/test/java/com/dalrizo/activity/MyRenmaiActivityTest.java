/*
 * Checks the saved-contacts screen against the test server. setUp creates three members and adds
 * each to the signed-in account's contacts. It then copies the server's contact list into the
 * local Renmai table and starts the activity with the fake phone contacts provider installed. The
 * first test checks section headers and that deleting a ticked row updates the server, the local
 * table and the list. The second checks that adding ticked rows writes them into the phone,
 * skipping a name the phone already holds.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ListView;

import com.dalrizo.bean.Renmai;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class MyRenmaiActivityTest extends ContactsTestCase {
    /**
     * Members in creation order: index 0 and 2 have Chinese names and index 1 starts with a digit;
     * the tests pick expected ids and numbers by these indexes.
     */
    private final List<JsonObject> stored = new ArrayList<>();
    private MyRenmaiActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Registered before the activity starts, so anything the screen writes to the phone's
        // contacts lands in PhoneContacts.
        PhoneContacts.install();
        me = signIn();
        for (String name : new String[]{"张三", "8号", "李四"}) {
            stored.add(member(name));
            // The id of the member just created goes as a one-element JSON array of strings.
            api("contactsAdd", me.getAccess_token(), "contacts", "[\"" + id(stored.get(stored.size() - 1)) + "\"]");
        }
        // Each element of the server's contact list is saved as a Renmai row; the first test later
        // expects this table to shrink from three rows to two.
        for (JsonElement e : api("contactsList", me.getAccess_token()).getAsJsonArray("data")) {
            CommUtil.onGetDb().save(new Gson().fromJson(e, Renmai.class));
        }
        activity = Robolectric.buildActivity(MyRenmaiActivity.class).setup().get();
        list = activity.findViewById(R.id.phlistview);
    }

    @Test
    public void storedContactsShowInPinyinSectionsAndTickedOnesAreDeletedOnTheServerLocallyAndFromTheirSection() throws Exception {
        // Rows sort by the pinyin initial of the name (L before Z); the name starting with a digit
        // goes last, under "#".
        assertEquals(List.of("李四", "张三", "8号"), names(list));
        String[] headers = {"L", "Z", "#"};
        for (int i = 0; i < 3; i++) {
            assertEquals(headers[i], text(row(list, i), R.id.friends_item_header_text));
        }
        // The tick buttons stay hidden until tv_edit switches the list into edit mode.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.rbtn_select).getVisibility());
        activity.findViewById(R.id.tv_edit).performClick();
        // Row 1 is the Z-section member, stored.get(0), so the server must keep only stored 1 and
        // 2.
        row(list, 1).findViewById(R.id.rbtn_select).performClick();
        activity.findViewById(R.id.ibtn_delete).performClick();
        confirm();
        waitForToast("删除成功");
        assertEquals(List.of(id(stored.get(1)), id(stored.get(2))), contacts(me.getAccess_token()));
        assertEquals(2, CommUtil.onGetDb().selector(Renmai.class).findAll().size());
        assertNull(CommUtil.onGetDb().selector(Renmai.class).where("user_name", "=", "张三").findFirst());
        assertEquals(List.of("李四", "8号"), names(list));
        // Toggling edit mode rebinds the rows, and the digit-named member, now at position 1, must
        // still carry its "#" header.
        activity.findViewById(R.id.tv_edit).performClick();
        assertEquals("#", text(row(list, 1), R.id.friends_item_header_text));
    }

    @Test
    public void addWritesTickedContactsIntoThePhoneUnlessTheNameIsThere() {
        // The phone already holds the L-section name with another number, so ticking that member
        // must not add a second phone row.
        PhoneContacts.add("李四", "13900000001");
        activity.findViewById(R.id.tv_edit).performClick();
        row(list, 0).findViewById(R.id.rbtn_select).performClick();
        row(list, 2).findViewById(R.id.rbtn_select).performClick();
        activity.findViewById(R.id.ibtn_add).performClick();
        waitForToast("添加成功");
        // Phone rows come back in insertion order: the entry added above, then the digit-named
        // member with the mobile number the server gave it.
        assertEquals(List.of("李四 13900000001", "8号 " + stored.get(1).get("mobile_phone").getAsString()),
                PhoneContacts.phones());
    }
}
