/*
 * Drives the add-contact flow end to end against the test server. Industry and region pickers are
 * started for a result, then a name search runs, a hit is selected on the results screen and
 * added. It relies on ContactsTestCase helpers such as signIn, searchable, row, names and
 * contacts.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrizo.bean.Renmai;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

public class AddContactActivityTest extends ContactsTestCase {

    /** Opens the picker the screen started for a result, taps its rows in turn and hands its result back. */
    @SuppressWarnings("unchecked")
    private static void pick(Activity from, int... rows) throws Exception {
        // Takes the most recent startActivityForResult, so pick must follow right after the tap
        // that opens a picker.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        // Builds the picker from the very intent it was started with, so its extras reach it as
        // they would in the app.
        Activity picker = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(
                started.intent.getComponent().getClassName()), started.intent).setup().get();
        for (int row : rows) {
            ((ListView) picker.findViewById(R.id.listview)).performItemClick(null, row, 0);
        }
        // Feeds the picker's result code and data back into the calling screen, as
        // onActivityResult would get them.
        shadowOf(from).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void pickIndustryRegionAndNameThenAddAHitFromTheResults() throws Exception {
        me = signIn();
        // A tag taken from the tail of a fresh mobile number keeps the search from matching
        // records of other runs.
        String tag = "寻" + newMobile().substring(6);
        JsonObject hit = searchable(tag);

        AddContactActivity add = Robolectric.buildActivity(AddContactActivity.class).setup().get();
        ListView rows = add.findViewById(R.id.listview);
        rows.performItemClick(null, 0, 0);
        pick(add, 1); // 制造业
        rows.performItemClick(null, 1, 0);
        pick(add, 2, 1, 0); // 广东 > 深圳 > 南山区
        assertEquals("制造业", text(row(rows, 0), R.id.tv_content));
        assertEquals("南山区", text(row(rows, 1), R.id.tv_content));
        ((EditText) add.findViewById(R.id.et_name)).setText(tag);
        add.findViewById(R.id.btn_search).performClick();

        // The search starts RenmainActivity, built here from the intent that waitForStarted
        // returns.
        RenmainActivity results = Robolectric.buildActivity(RenmainActivity.class, waitForStarted(add)).setup().get();
        assertEquals("搜索结果", text(results.getWindow().getDecorView(), R.id.tv_title));
        ListView list = results.findViewById(R.id.listview);
        assertEquals(List.of(tag + "甲"), names(list));
        results.findViewById(R.id.tv_edit).performClick();
        row(list, 0).findViewById(R.id.rbtn_select).performClick();
        results.findViewById(R.id.ibtn_add).performClick();
        waitForToast("添加成功");
        // The added hit leaves the results list, and both the server and the local Renmai table
        // now hold it.
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(List.of(id(hit)), contacts(me.getAccess_token()));
        assertEquals(tag + "甲", CommUtil.onGetDb().selector(Renmai.class).findFirst().getUser_name());
    }
}
