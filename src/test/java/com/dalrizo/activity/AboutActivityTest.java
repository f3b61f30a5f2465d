package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AboutActivityTest extends AppTestCase {

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void showsVersionOpensHelpAndChecksForUpdate() throws Exception {
        AboutActivity a = Robolectric.buildActivity(AboutActivity.class).setup().get();
        assertEquals("一酷 1.0测试版", ((TextView) a.findViewById(R.id.tv_version)).getText().toString());
        ListView list = a.findViewById(R.id.listview);
        tap(list, 0);
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(Appconfig.URL_SHOP_helpfeed, help.getStringExtra("url"));

        server.setVersion(2, "2.0", server.baseUrl() + "/uploadfile/yiku.apk");
        try {
            tap(list, 1);
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
        } finally {
            server.setVersion(1, "1.0", "");
        }
    }
}
