/*
 * Checks three things on the about screen: its version label, that a recycled row which had no
 * icon shows its icon again, and that tapping the first row opens WebViewActivity on the help URL.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AboutActivityTest extends AppTestCase {

    @Test
    public void showsVersionAndOpensHelp() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("一酷 1.0测试版", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        ListView list = a.findViewById(R.id.listview);
        View row = list.getAdapter().getView(1, null, list); // 版本更新 has no icon
        // Rebinding row 1's view to position 0 checks that the adapter sets the icon back to
        // visible on a recycled view.
        list.getAdapter().getView(0, row, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.imageview).getVisibility());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Appconfig.URL_SHOP_helpfeed, help.getStringExtra("url"));
    }
}
