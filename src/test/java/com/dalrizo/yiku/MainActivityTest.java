package com.dalrizo.yiku;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalrizo.activity.AboutActivity;
import com.dalrizo.activity.AddContactActivity;
import com.dalrizo.activity.AddCtactNewActivity;
import com.dalrizo.activity.AddGroupNewActivity;
import com.dalrizo.activity.CreateGroupActivity;
import com.dalrizo.activity.RenmainActivity;
import com.dalrizo.fragment.MainTabShop;
import com.dalrizo.fragment.MsgFragment;
import com.dalrizo.fragment.PhoneFragment;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.PayUtil;
import com.dalrizo.view.CustomViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

public class MainActivityTest extends AppTestCase {

    /**
     * Signing in first means MainActivity is created with a logged-in user; setup takes it through
     * create, start and resume so its views and fragments exist.
     */
    private MainActivity open() throws Exception {
        signIn();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Reads the resource id the button's drawable was built from through its Robolectric shadow,
     * so icons can be compared with R.drawable ids instead of bitmaps.
     */
    private static int icon(MainActivity a, int id) {
        return shadowOf(((ImageButton) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void eachTabShowsItsPageIconAndTitleBarAndBackGoesHome() throws Exception {
        MainActivity a = open();
        CustomViewPager pager = a.findViewById(R.id.id_main_vipager);
        // Exactly one of these four bars should be shown per tab; the 发现 tab reuses rl_titlebar_02
        // rather than having a bar of its own.
        int[] bars = {R.id.rl_titlebar_01, R.id.rl_titlebar_02, R.id.rl_titlebar_03, R.id.rl_titlebar_shop};
        // button, page, title bar, highlighted icon, title
        Object[][] tabs = {
                {R.id.ibtn_bar_02, 1, R.id.rl_titlebar_02, R.drawable.tab_find_frd_pressed, "人脉"},
                {R.id.ibtn_shop, 2, R.id.rl_titlebar_shop, R.drawable.centerround_press, ""},
                {R.id.ibtn_bar_03, 3, R.id.rl_titlebar_02, R.drawable.tab_address_pressed, "发现"},
                {R.id.ibtn_bar_04, 4, R.id.rl_titlebar_03, R.drawable.tab_settings_pressed, "我"},
                {R.id.ibtn_bar_01, 0, R.id.rl_titlebar_01, R.drawable.tab_weixin_pressed, ""}};
        // The order 02, shop, 03, 04, 01 moves to a different tab on every click and ends on the
        // first tab, so the two checks after the loop can confirm that tabs left earlier had their
        // icons reset to normal.
        for (Object[] tab : tabs) {
            int button = (Integer) tab[0];
            a.findViewById(button).performClick();
            assertEquals(tab[1], pager.getCurrentItem());
            for (int bar : bars) {
                // For example, after tapping ibtn_bar_03, rl_titlebar_02 must be shown and the
                // other three bars hidden.
                assertEquals(bar == (Integer) tab[2], a.findViewById(bar).isShown());
            }
            assertEquals(tab[3], icon(a, button));
            assertEquals(tab[4], ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
            // The add button belongs to the 人脉 tab only and must be hidden on every other tab.
            assertEquals(button == R.id.ibtn_bar_02, a.findViewById(R.id.ibtn_add).isShown());
        }
        assertEquals(R.drawable.tab_find_frd_normal, icon(a, R.id.ibtn_bar_02));
        assertEquals(R.drawable.centerround_normal, icon(a, R.id.ibtn_shop));

        // Back is sent as a full down/up pair; the expected result is a started HOME intent while
        // the activity keeps running, so Back sends the app to the background instead of finishing
        // it.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Intent home = shadowOf(a).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
        assertFalse(a.isFinishing());
    }

    @Test
    public void onlyASecondTapOnTheShopButtonSendsTheShopHome() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.ibtn_shop).performClick();
        String inner = Appconfig.URL_SHOP_ROOT + "goods.php?id=7";
        a.tabShop.webView.loadUrl(inner);
        // Leaving the shop and tapping ibtn_shop once to return must not reload, so the inner page
        // is still the last URL; only a further tap while already on the shop loads URL_SHOP.
        a.findViewById(R.id.ibtn_bar_01).performClick();
        a.findViewById(R.id.ibtn_shop).performClick();
        assertEquals(inner, shadowOf(a.tabShop.webView).getLastLoadedUrl());
        a.findViewById(R.id.ibtn_shop).performClick();
        assertEquals(Appconfig.URL_SHOP, shadowOf(a.tabShop.webView).getLastLoadedUrl());
    }

    @Test
    public void shopPageBroadcastsOfAnotherAppAreNotTaken() throws Exception {
        MainActivity a = open();
        a.findViewById(R.id.ibtn_shop).performClick();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        shadowOf(a.getPackageManager()).installPackage(other);
        // A context of another installed package sends the broadcasts, so the assertions check
        // that the shop page ignores broadcasts not sent by this app.
        Context sender = a.createPackageContext(other.packageName, 0);
        sender.sendBroadcast(new Intent(MainTabShop.WEBSHOPINTENTBROCASTFINISH)
                .putExtra(MainTabShop.WEBSHOPINTENTBROINTENTURL, Appconfig.URL_SHOP_ROOT + "goods.php?id=1"));
        sender.sendBroadcast(new Intent(MainTabShop.WEBSHOPINTENTBROCASTSTART)); // no link
        sender.sendBroadcast(new Intent(PayUtil.ZHIFUBAOPAYBRODCAST)); // no payment was made
        // Broadcasts are queued on the main looper; idling it delivers them before the assertions,
        // otherwise the checks would pass without anything having been received.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, a.findViewById(R.id.ibtn_share_shop).getVisibility());
        assertEquals(Appconfig.URL_SHOP, shadowOf(a.tabShop.webView).getLastLoadedUrl());
    }

    private static android.app.Fragment content(MainActivity a, int radio) {
        a.findViewById(radio).performClick();
        // Idling lets the fragment transaction started by the radio click commit, so
        // findFragmentById returns the new fragment rather than the old one.
        shadowOf(Looper.getMainLooper()).idle();
        return a.getFragmentManager().findFragmentById(R.id.id_content);
    }

    @Test
    public void titleRadiosSwitchBetweenMessagesAndPhone() throws Exception {
        MainActivity a = open();
        assertTrue(content(a, R.id.rbtn_02) instanceof PhoneFragment);
        assertTrue(content(a, R.id.rbtn_01) instanceof MsgFragment);
    }

    @Test
    public void plusMenuRowsOpenTheirScreens() throws Exception {
        // The GPS fix is set before the activity opens, so MainActivity already has a location
        // when the nearby row builds its intent.
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.5);
        fix.setLongitude(121.25);
        shadowOf(lm).simulateLocation(fix);
        MainActivity a = open();
        a.findViewById(R.id.ibtn_bar_02).performClick();
        Object[][] rows = {{R.id.tv_pop_add_contact, AddContactActivity.class},
                {R.id.tv_pop_search_contact, AddCtactNewActivity.class},
                {R.id.tv_pop_nearby, RenmainActivity.class},
                {R.id.tv_pop_join_group, AddGroupNewActivity.class},
                {R.id.tv_pop_create_group, CreateGroupActivity.class}};
        for (Object[] row : rows) {
            // The popup is reopened for every row because clicking a row dismisses it, as the
            // assertion after the click checks.
            a.findViewById(R.id.ibtn_add).performClick();
            PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(pop.isShowing());
            pop.getContentView().findViewById((Integer) row[0]).performClick();
            assertFalse(pop.isShowing());
            Intent started = shadowOf(a).getNextStartedActivity();
            assertEquals(((Class<?>) row[1]).getName(), started.getComponent().getClassName());
            if (row[1] == RenmainActivity.class) {
                // Only the nearby row carries extras: fujin and the coordinates, passed as strings
                // taken from the simulated fix (31.5, 121.25).
                assertEquals("true", started.getStringExtra("fujin"));
                assertEquals("31.5", started.getStringExtra("latitude"));
                assertEquals("121.25", started.getStringExtra("longitude"));
            }
        }
    }

    @Test
    public void newerVersionOffersDownloadThatGoesToTheInstaller() throws Exception {
        // The uploaded APK's URL becomes the download link of version 2 "2.0", which is newer than
        // what the app reports, so opening the screen should offer the update.
        String url = server.saveUpload("yiku.apk", "APK".getBytes("UTF-8"));
        server.setVersion(2, "2.0", url);
        try {
            MainActivity a = open();
            // The version check answers asynchronously, so the dialog is polled for instead of
            // asserted straight after open.
            waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(shadowOf(dialog).getMessage().toString().contains("2.0"));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Waits for the download to finish and the install intent to start; the file must land
            // in external storage as yiku.apk with exactly the uploaded bytes.
            Intent install = waitForStarted(a);
            assertEquals(Intent.ACTION_VIEW, install.getAction());
            assertEquals("application/vnd.android.package-archive", install.getType());
            File apk = new File(install.getData().getPath());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "yiku.apk"), apk);
            assertEquals("APK", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
        } finally {
            // Restores version 1 with no link so other tests, such as the same-version one, see no
            // newer version.
            server.setVersion(1, "1.0", "");
        }
    }

    @Test
    public void sameVersionBringsNoDialogAndAboutSaysUpToDate() throws Exception {
        open();
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        ListView list = about.findViewById(R.id.listview);
        // The About list row at position 1 runs a manual version check; the click is made on a
        // freshly built row view so the list's click listener fires.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        waitForToast("已是最新版本");
        // Without waiting, the null check could run before MainActivity's automatic check had
        // replied and would pass even if a dialog later appeared.
        letRepliesLand(); // MainActivity's own check has answered too
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
