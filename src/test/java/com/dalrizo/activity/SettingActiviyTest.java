/*
 * Exercises the settings list row by row. open() builds the activity and returns its list, tap()
 * clicks a row at a position, and switchOf()/shown() report which drawable a row's switch shows.
 * Row 2's switch mirrors the local preference brecivemsg, while row 3's mirrors the server's
 * is_allow setting and therefore changes only after a reply. Other rows open screens, clear the
 * image disk cache or chat history, or log out. The clearing and logout rows act only after their
 * SweetAlert dialog is confirmed.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class SettingActiviyTest extends AppTestCase {

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    private static ListView open() {
        return Robolectric.buildActivity(SettingActiviy.class).setup().get().findViewById(R.id.listview);
    }

    private static void tap(ListView list, int position) {
        // The row view is freshly bound from the adapter with no convertView, and the position
        // also serves as the item id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static ImageView switchOf(ListView list, int position) {
        // getChildAt counts from the first visible row, so this only reaches rows currently laid
        // out on screen.
        return list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.iv_set);
    }

    private static int shown(ImageView view) {
        // Gives the resource id the switch's drawable was created from, to compare with
        // R.drawable.on or off.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void confirmLatestDialog() {
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
    }

    private String allowed(LoginInfo me) throws Exception {
        // is_allow from the server's settings: "1" shows the search switch on, and "2" shows it
        // off.
        return api("systemSettings", me.getAccess_token()).getAsJsonObject("data").get("is_allow").getAsString();
    }

    @Test
    public void switchesShowPreferenceAndServerSettingAndFlipThem() throws Exception {
        LoginInfo me = signIn();
        api("systemSettings", me.getAccess_token(), "allow", "1");
        PreferencesUtils.putSharePre(app(), "brecivemsg", true);
        ListView list = open();
        // Row 2 reads the local preference while binding, so it is on at once; row 3 waits for the
        // server's answer.
        assertEquals(R.drawable.on, shown(switchOf(list, 2)));
        waitUntil(() -> shown(switchOf(list, 3)) == R.drawable.on);

        // Turning row 3 off must store "2" on the server.
        switchOf(list, 3).performClick();
        waitUntil(() -> shown(switchOf(list, 3)) == R.drawable.off);
        assertEquals("2", allowed(me));
        // Row 2 flips the preference and its drawable without a server round trip.
        switchOf(list, 2).performClick();
        assertFalse(PreferencesUtils.getSharePreBoolean(app(), "brecivemsg"));
        assertEquals(R.drawable.off, shown(switchOf(list, 2)));
    }

    @Test
    public void searchSwitchShowsOffWhenServerForbids() throws Exception {
        LoginInfo me = signIn();
        api("systemSettings", me.getAccess_token(), "allow", "2");
        ListView list = open();
        waitUntil(() -> shown(switchOf(list, 3)) == R.drawable.off);
        // From "2", a tap turns the switch on, and the server then holds "1".
        switchOf(list, 3).performClick();
        waitUntil(() -> shown(switchOf(list, 3)) == R.drawable.on);
        assertEquals("1", allowed(me));
    }

    @Test
    public void rowsOpenTheirScreensAndClearTheImageCache() throws Exception {
        LoginInfo me = signIn();
        ListView list = open();
        tap(list, 0);
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChangePasswordActivity.class.getName(), next.getComponent().getClassName());
        // Rows 0 and 1 both open ChangePasswordActivity and differ only in the type extra, "0" or
        // "1".
        assertEquals("0", next.getStringExtra("type"));
        tap(list, 1);
        assertEquals("1", shadowOf(app()).getNextStartedActivity().getStringExtra("type"));
        tap(list, 6);
        next = shadowOf(app()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), next.getComponent().getClassName());
        // Row 6 opens a chat whose group id is the user's id followed by "#1".
        assertEquals(me.getUser_id() + "#1", ((MessageRecent) next.getSerializableExtra("messageRecent")).getGroupId());
        tap(list, 7);
        assertEquals(AboutActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());

        String url = server.baseUrl() + "/data/cached.png";
        // Puts a file into the disk cache under a server URL so that row 4 has something to
        // delete.
        ImageLoader.getInstance().getDiskCache().save(url, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        assertTrue(ImageLoader.getInstance().getDiskCache().get(url).exists());
        tap(list, 4);
        assertEquals("已清除", ShadowToast.getTextOfLatestToast());
        assertFalse(ImageLoader.getInstance().getDiskCache().get(url).exists());
    }

    @Test
    public void clearingChatHistoryDropsStoredMessagesAfterConfirming() throws Exception {
        signIn();
        for (String text : new String[] {"你好", "再见"}) {
            ImMessageAll m = new ImMessageAll();
            m.setGroupId("1#2");
            m.setContent(text);
            m.setType("text");
            CommUtil.onGetDb().save(m);
        }
        ListView list = open();
        tap(list, 5);
        // The tap only shows the dialog, so both messages are still stored.
        assertEquals(2, CommUtil.onGetDb().selector(ImMessageAll.class).findAll().size());
        confirmLatestDialog();
        List<ImMessageAll> left = CommUtil.onGetDb().selector(ImMessageAll.class).findAll();
        // findAll may give null or an empty list when no rows remain, and both count as cleared.
        assertTrue(left == null || left.isEmpty());
        assertEquals("已清空聊天记录", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logoutForgetsProfileAndOpensLogin() throws Exception {
        signIn();
        ListView list = open();
        tap(list, 8);
        // Logout asks first, so no activity starts before confirmation.
        assertEquals(null, shadowOf(app()).peekNextStartedActivity());
        confirmLatestDialog();
        assertNull(CommUtil.onGetDb().selector(LoginInfo.class).findFirst());
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
    }
}
