/*
 * Tests the one-screen contact search, where the name entry, a region popup and an industry popup
 * each rerun the search at once. Popups are driven through Robolectric's latest PopupWindow. The
 * second test starts with no stored industry and a city row inserted straight into the app
 * database.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

public class AddCtactNewActivityTest extends ContactsTestCase {
    private AddCtactNewActivity activity;

    /** Taps rows of the popup the button opened, column by column. */
    private void popup(int button, int... rowsByColumn) {
        activity.findViewById(button).performClick();
        // Only the most recently shown popup is reachable, so this must follow the click that
        // opens it.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The first index taps the first list, the second the next and the third the last; fewer
        // indexes tap fewer columns.
        int[] columns = {R.id.listview, R.id.listview_next, R.id.listview_next_select};
        for (int i = 0; i < rowsByColumn.length; i++) {
            ((ListView) pop.findViewById(columns[i])).performItemClick(null, rowsByColumn[i], 0);
        }
    }

    @Test
    public void regionIndustryAndNameSearchAtOnceAndAddedHitsLeaveTheList() throws Exception {
        me = signIn();
        String tag = "觅" + newMobile().substring(6);
        JsonObject hit = searchable(tag);
        activity = Robolectric.buildActivity(AddCtactNewActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listview);

        EditText name = activity.findViewById(R.id.et_name);
        name.setText(tag);
        // Pressing Enter in the name field submits the search.
        name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // Three hits carry the tag before any filter; the region then narrows them to two and the
        // industry to one.
        waitUntil(() -> names(list).size() == 3);
        popup(R.id.btn_region, 3, 2, 0); // 广东 > 深圳 > 全部
        waitUntil(() -> names(list).equals(List.of(tag + "丙", tag + "甲")));
        assertEquals("深圳", text(activity.getWindow().getDecorView(), R.id.btn_region));
        popup(R.id.btn_industry, 2); // 制造业
        waitUntil(() -> names(list).equals(List.of(tag + "甲")));
        assertEquals("制造业", text(activity.getWindow().getDecorView(), R.id.btn_industry));

        row(list, 0).findViewById(R.id.rbtn_select).performClick();
        activity.findViewById(R.id.ibtn_add).performClick();
        waitForToast("添加成功");
        assertEquals(List.of(), names(list));
        assertEquals(List.of(id(hit)), contacts(me.getAccess_token()));
    }

    @Test
    public void popupsOpenBeforeIndustriesAreStoredAndAChildlessCityIsPickedByName() throws Exception {
        me = signIn();
        // Gives the province a city with no district rows, which the region popup must still let
        // the user pick.
        RuntimeEnvironment.getApplication().openOrCreateDatabase(Appconfig.DBNAME, 0, null)
                .execSQL("INSERT INTO region VALUES ('43', '东莞', '东莞', '4', '2')");
        activity = Robolectric.buildActivity(AddCtactNewActivity.class).setup().get();
        popup(R.id.btn_industry, 0); // only 全部: no industry is stored yet
        assertEquals("全部", text(activity.getWindow().getDecorView(), R.id.btn_industry));
        // Waits for the search that the industry pick started, so its reply cannot land while the
        // region popup is in use.
        waitUntil(() -> ((ListView) activity.findViewById(R.id.listview)).getAdapter() != null); // its search
        popup(R.id.btn_region, 3, 3, 0); // 广东 > 东莞, which has no districts > its one row
        assertEquals("东莞", text(activity.getWindow().getDecorView(), R.id.btn_region));
    }
}
