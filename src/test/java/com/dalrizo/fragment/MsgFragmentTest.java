/*
 * Exercises the message list on the main screen under Robolectric. Each test signs in a fresh
 * account, or connects it to the IM server, and then seeds conversation rows in the local database
 * or pushes an event. It then builds MainActivity, waits for the lv_msg list to fill, and checks
 * row order, taps, swipe-delete and refresh. The database behind CommUtil.onGetDb() is the state
 * the tests and the activity share, so rows must be saved before the activity is built for the
 * first render to show them.
 */
package com.dalrizo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.activity.ChatActivity;
import com.dalrizo.activity.GonggaoActivity;
import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.ImTestCase;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MsgFragmentTest extends ImTestCase {

    /**
     * Saves one conversation row for the signed-in `me`, keyed "selfId#sender", the same key that
     * recent() and deleteById look up later. time decides the list order and unread the badge, and
     * me must already be set.
     */
    private void stored(String sender, String name, long time, int unread) throws Exception {
        MessageRecent r = new MessageRecent();
        r.setGroupId(me.getUser_id() + "#" + sender);
        r.setSelfid(me.getUser_id());
        r.setSender(sender);
        r.setUserName(name);
        r.setContent("内容" + name);
        r.setType("text");
        r.setShorttime(time);
        r.setUnread(unread);
        CommUtil.onGetDb().save(r);
    }

    private static ListView list(MainActivity main) {
        // The list sits in a page that may be inflated after setup returns, so the lookup is
        // polled rather than done once.
        waitUntil(() -> main.findViewById(R.id.lv_msg) != null);
        return main.findViewById(R.id.lv_msg);
    }

    private static String nameAt(ListView list, int position) {
        // position is an index among the laid-out child rows, not an adapter position, so it only
        // matches while every row is on screen.
        return ((TextView) list.getChildAt(position).findViewById(R.id.tv_name)).getText().toString();
    }

    @Test
    public void newestFirstAndATapOpensTheChatAndClearsItsUnreadCount() throws Exception {
        me = signIn();
        stored("901", "老王", 1000, 3);
        // 902 has the later shorttime (2000 against 1000), so it must be listed first even though
        // it is stored second.
        stored("902", "小李", 2000, 0);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main);
        waitUntil(() -> list.getChildCount() == 2);
        assertEquals("小李", nameAt(list, 0));
        assertEquals("老王", nameAt(list, 1));
        // Only 老王 has unread messages (3), so its badge on row 1 is the one checked.
        assertEquals("3", ((TextView) list.getChildAt(1).findViewById(R.id.tv_count)).getText().toString());
        // The tap is expected to hand the tapped MessageRecent to ChatActivity and write its
        // unread count back as 0.
        list.performItemClick(list.getChildAt(1), 1, 1);
        Intent chat = waitForStarted(main);
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("901", ((MessageRecent) chat.getSerializableExtra("messageRecent")).getSender());
        assertEquals(0, recent(me.getUser_id() + "#901").getUnread());
    }

    @Test
    public void aPushedNoticeIsListedWhileShownAndOpensTheNotices() throws Exception {
        signInAndConnect();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main);
        // pushType is the text the row and the notice screen show, and imIds addresses the push to
        // this user alone.
        JsonObject data = JsonParser.parseString("{pushType:'系统维护通知',groupIds:[],imIds:['" + me.getUser_id() + "']}")
                .getAsJsonObject();
        im("pushInform", data);
        // The push is handled off the main thread, so the row shows only after the looper has run
        // the posted update.
        waitUntil(() -> list.getChildCount() == 1);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent notices = waitForStarted(main);
        assertEquals(GonggaoActivity.class.getName(), notices.getComponent().getClassName());
        // Built from the captured intent, so the notice screen sees exactly the extras the list
        // passed.
        GonggaoActivity screen = Robolectric.buildActivity(GonggaoActivity.class, notices).setup().get();
        ListView shown = screen.findViewById(R.id.listview);
        waitUntil(() -> shown.getChildCount() == 1);
        assertEquals("系统维护通知", ((TextView) shown.getChildAt(0).findViewById(R.id.tv_recent)).getText().toString());
    }

    @Test
    public void swipingARowAndTappingDeleteRemovesItAndItsMessages() throws Exception {
        me = signIn();
        String groupId = me.getUser_id() + "#903";
        stored("903", "老张", 1000, 1);
        // A stored message in the same conversation, so the test also covers deleting the
        // conversation's messages, not only its MessageRecent row.
        ImMessageAll m = new ImMessageAll();
        m.setGroupId(groupId);
        m.setType("text");
        CommUtil.onGetDb().save(m);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView list = list(main);
        waitUntil(() -> list.getChildCount() == 1);
        View rowView = list.getChildAt(0);
        // The row's vertical centre, so all three touch events stay on the same row.
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // The gesture drags from x=300 to x=100 over 100 ms, a leftward swipe that should reveal
        // the row's menu.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, y, 0));
        // Child 1 of the row is its action menu, and child 0 of that menu is the delete button.
        View menu = ((ViewGroup) rowView).getChildAt(1);
        assertEquals(View.VISIBLE, menu.getVisibility());
        ((ViewGroup) menu).getChildAt(0).performClick();
        assertNull(recent(groupId));
        // The ImMessageAll saved above must be gone as well.
        assertNull(CommUtil.onGetDb().selector(ImMessageAll.class).where("groupId", "=", groupId).findFirst());
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void whenTheLastConversationGoesTheRefreshedListIsEmpty() throws Exception {
        me = signIn();
        stored("904", "老赵", 1000, 0);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ListView list = list(controller.get());
        waitUntil(() -> list.getChildCount() == 1);
        // The row is removed behind the activity, so the list can only learn of it by reloading.
        CommUtil.onGetDb().deleteById(MessageRecent.class, me.getUser_id() + "#904");
        // Pause then resume drives the list's reload on resume.
        controller.pause().resume();
        // The condition is always true, so this just runs the looper once to let the reload's
        // posted work finish.
        waitUntil(() -> true);
        // getCount reads the adapter and getChildCount the laid-out rows; checking both catches a
        // stale row view left on screen.
        assertEquals(0, list.getCount());
        assertEquals(0, list.getChildCount());
    }
}
