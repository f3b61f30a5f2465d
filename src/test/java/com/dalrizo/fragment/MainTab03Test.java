/*
 * Checks the discover tab. Each list row, clicked in order, must start the expected screen with
 * the expected URL and title, and one row must start a share chooser carrying the user's invite
 * link.
 */
package com.dalrizo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.dalrizo.activity.ShangJiActivity;
import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainTab03Test extends AppTestCase {

    @Test
    public void discoverRowsOpenFeedShopPagesAndShareTheInvite() throws Exception {
        LoginInfo me = signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ibtn_bar_03).performClick();
        // The list comes from the MainTab03 fragment's own view, found among the main screen's
        // fragments.
        ListView list = a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainTab03)
                .findFirst().get().getView().findViewById(R.id.listview);
        // Each entry holds the started class name, the URL extra and the title extra. A null means
        // that extra must be absent, and the chooser entry at index 3 is checked separately.
        String[][] rows = {{ShangJiActivity.class.getName(), null, null},
                {WebViewActivity.class.getName(), Appconfig.URL_SHOP_clearance, "清货"},
                {WebViewActivity.class.getName(), Appconfig.URL_SHOP_user_sign, "签到"},
                {Intent.ACTION_CHOOSER, null, null},
                {WebViewActivity.class.getName(), Appconfig.URL_SHOP_luckd, "夺宝"}};
        for (int i = 0; i < rows.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent started = shadowOf(a).getNextStartedActivity();
            if (i == 3) {
                assertEquals(Intent.ACTION_CHOOSER, started.getAction());
                // The chooser wraps the send intent in EXTRA_INTENT, and its text must contain the
                // registration link with this user's id.
                Intent send = started.getParcelableExtra(Intent.EXTRA_INTENT);
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT)
                        .contains(Appconfig.URL_SHOP_REGISTER + me.getUser_id()));
                continue;
            }
            assertEquals(rows[i][0], started.getComponent().getClassName());
            assertEquals(rows[i][1], started.getStringExtra(Appconfig.INTENTEXTRUEURL));
            assertEquals(rows[i][2], started.getStringExtra(Appconfig.INTENTEXTRUETITLE));
        }
    }
}
