/*
 * Tests the business-post feed activity against the test server. Helpers publish posts and return
 * their ids, read a text column by binding every adapter row, and pull up to load the next page by
 * scrolling to the last row and dragging the pull view upward. Holding the server's monitor in a
 * synchronized block delays its replies, so the tests can see what the screen shows before fresh
 * data arrives. signedIn() also stores the business types, which the type tabs are built from.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.HttpFileUpTool;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShangJiActivityTest extends AppTestCase {

    /** A new account with a token; returns the login data. */
    private JsonObject poster() throws Exception {
        // Each poster is a new account with a fresh mobile number and a fixed password.
        return newAccount(newMobile(), "123456");
    }

    private String publish(JsonObject who, String type, String region, String industry, String content) throws Exception {
        return publish(who.get("access_token").getAsString(), type, region, industry, content);
    }

    private String publish(String token, String type, String region, String industry, String content) throws Exception {
        // The new post's id is read from the data object of the reply.
        return api("businessAdd", token, "type_id", type, "region", region,
                "industry", industry, "content", content).getAsJsonObject("data").get("id").getAsString();
    }

    private ShangJiActivity open(Intent intent) {
        return Robolectric.buildActivity(ShangJiActivity.class, intent).setup().get();
    }

    private static ListView list(ShangJiActivity a) {
        return a.findViewById(R.id.listview);
    }

    /** One row, as the list's adapter binds it. */
    private static View row(ShangJiActivity a, int i) {
        // Binding with no convertView gives a new view on each call, wired to the adapter's click
        // handlers, so a held row stays clickable.
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static List<String> column(ShangJiActivity a, int id) {
        // Binds every row, including rows off screen, so long lists cost one getView per row.
        List<String> out = new ArrayList<>();
        ListAdapter adapter = list(a).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) row(a, i).findViewById(id)).getText().toString());
        }
        return out;
    }

    /** A finger drag on the pull view, from one height to another. */
    private static void drag(View v, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        // Four touch points: down, a quarter of the way, then twice at the target before lifting.
        // For 300 to 20 this gives y values of 300, 230, 20 and 20, 10 ms apart, at x = 100.
        float[] ys = {fromY, fromY + (toY - fromY) / 4, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
        // Advances the main looper clock so work posted by the gesture runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void pullUp(ShangJiActivity a) {
        // Scrolling to the last row first puts the list at its end before the upward drag.
        list(a).setSelection(list(a).getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(a.findViewById(R.id.pullview), 300, 20);
    }

    /** Signed in, with the business types stored as a login stores them. */
    private LoginInfo signedIn() throws Exception {
        LoginInfo me = signIn();
        CommUtil.onSaveBussinessType(api("businessType", null).get("data").toString());
        return me;
    }

    @Test
    public void feedPagesByTwentyKeepsRowsAtTheEndAndShowsCachedPageAtOnce() throws Exception {
        signedIn();
        // A fresh mobile number serves as a unique tag, keeping this run's contents apart from
        // older posts.
        String tag = newMobile();
        for (int i = 0; i < 3; i++) {
            JsonObject who = poster();
            // Three posters with seven posts each add 21 posts, at least one more than a page of
            // 20.
            for (int j = 0; j < 7; j++) {
                publish(who, "1", "211", "1", "page " + tag + i + j);
            }
        }
        // A size of 10000 fetches the whole feed in one reply, to give the expected total and the
        // newest post.
        JsonArray all = api("businessList", null, "page", "1", "size", "10000").getAsJsonArray("data");
        ShangJiActivity feed = open(new Intent());
        String top = all.get(0).getAsJsonObject().get("content").getAsString();
        waitUntil(() -> list(feed).getAdapter().getCount() == 20 && column(feed, R.id.tv_content).get(0).equals(top));
        // Each pull must add rows until the count reaches the total; with exactly 21 posts, the
        // list goes from 20 rows to 21.
        while (list(feed).getAdapter().getCount() < all.size()) {
            int shown = list(feed).getAdapter().getCount();
            pullUp(feed);
            waitUntil(() -> list(feed).getAdapter().getCount() > shown);
        }
        ShadowToast.reset();
        // One more pull at the end must toast that there is nothing more and leave the count
        // unchanged.
        pullUp(feed);
        waitForToast("没有更多的商机");
        assertEquals(all.size(), list(feed).getAdapter().getCount());

        // the next visit shows the stored first page before the server answers
        publish(poster(), "1", "211", "1", "newest" + tag);
        ShangJiActivity again;
        // While the server is held, the new screen can only show the stored first page: 20 rows
        // with the same top as the earlier visit. Once the block ends, the reply puts the newest
        // post on top.
        synchronized (server) {
            again = open(new Intent());
            assertEquals(20, list(again).getAdapter().getCount());
            assertEquals(column(feed, R.id.tv_content).get(0), column(again, R.id.tv_content).get(0));
        }
        waitUntil(() -> column(again, R.id.tv_content).get(0).equals("newest" + tag));
    }

    @Test
    public void tabsRegionAndIndustryFilterTheListAtOnce() throws Exception {
        signIn(); // first launch: no type table yet, only 全部
        assertEquals(1, ((RadioGroup) open(new Intent()).findViewById(R.id.radiogroup)).getChildCount());
        signedIn();
        // Stores the industry list the same way, for the industry popup.
        CommUtil.onSaveIndustry(api("contactsIndustry", null).get("data").toString());
        JsonObject who = poster();
        String tag = newMobile(); // the stored first page of an earlier run must not match
        // A, B and C share type 4; B differs from A only in industry, C only in region, and D only
        // in type, so each filter removes exactly one of them.
        publish(who, "4", "42", "5", "A" + tag);
        publish(who, "4", "42", "3", "B" + tag);
        publish(who, "4", "21", "5", "C" + tag);
        publish(who, "1", "42", "5", "D" + tag);
        ShangJiActivity feed = open(new Intent());
        RadioGroup tabs = feed.findViewById(R.id.radiogroup);
        // The radio group holds 全部 followed by one tab per stored type.
        assertEquals(5, tabs.getChildCount());
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        waitUntil(() -> column(feed, R.id.tv_content).contains("D" + tag));

        // The tab is found by view id 4, the same number as the type_id of A, B and C.
        tabs.findViewById(4).performClick(); // 招聘
        waitUntil(() -> !column(feed, R.id.tv_content).contains("D" + tag));
        assertTrue(column(feed, R.id.tv_content).containsAll(List.of("A" + tag, "B" + tag, "C" + tag)));
        // Once filtered by type, every visible row shows the same type label.
        assertEquals(Collections.singleton("招聘"), new java.util.HashSet<>(column(feed, R.id.tv_type)));

        feed.findViewById(R.id.btn_region).performClick();
        // Choosing a province and then its 全部 entry sets the region button to the province name;
        // C, with another region, must drop out.
        ListView provinces = popupList(R.id.listview);
        provinces.performItemClick(null, 3, 3); // 广东
        popupList(R.id.listview_next).performItemClick(null, 0, 0); // 全部 of 广东
        assertEquals("广东", ((TextView) feed.findViewById(R.id.btn_region)).getText().toString());
        waitUntil(() -> !column(feed, R.id.tv_content).contains("C" + tag));
        assertTrue(column(feed, R.id.tv_content).containsAll(List.of("A" + tag, "B" + tag)));

        feed.findViewById(R.id.btn_industry).performClick();
        // Picking industry position 5 must remove B, whose industry differs, and keep A.
        popupList(R.id.listview).performItemClick(null, 5, 5); // 教育
        waitUntil(() -> !column(feed, R.id.tv_content).contains("B" + tag));
        assertTrue(column(feed, R.id.tv_content).contains("A" + tag));
    }

    @Test
    public void postActionsReachServerViewerShareCommentsAndAuthors() throws Exception {
        JsonObject other = poster();
        String tag = newMobile();
        // The other member posts first, so the user's own post, sent later, is newest and becomes
        // row 0.
        String othersPost = publish(other, "2", "31", "2", "求购钢材" + tag);
        LoginInfo me = signedIn();
        Map<String, File> pictures = new HashMap<>();
        for (int i = 0; i < 2; i++) {
            File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "p" + i + ".png");
            javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(30, 20, 1), "png", f);
            pictures.put(f.getName(), f);
        }
        Map<String, String> fields = Map.of("type_id", "1", "region", "41", "industry", "3", "content", "供应海鲜" + tag);
        // The post with two picture files is sent as a multipart upload, and its id is read from
        // the JSON reply.
        String mine = com.google.gson.JsonParser.parseString(HttpFileUpTool.post(RuntimeEnvironment.getApplication(),
                Appconfig.URL_BUSINESSADD, fields, List.of(pictures))).getAsJsonObject().getAsJsonObject("data")
                .get("id").getAsString();
        ActivityController<ShangJiActivity> screen = Robolectric.buildActivity(ShangJiActivity.class).setup();
        ShangJiActivity feed = screen.get();
        waitUntil(() -> column(feed, R.id.tv_content).size() > 1 && column(feed, R.id.tv_content).subList(0, 2).equals(List.of("供应海鲜" + tag, "求购钢材" + tag)));
        // This single bound row is clicked for every action below, and its like count updates in
        // place.
        View row = row(feed, 0);

        row.findViewById(R.id.ibtn_like).performClick();
        waitForToast("点赞成功");
        assertEquals("1", ((TextView) row.findViewById(R.id.tv_like_sum)).getText().toString());
        row.findViewById(R.id.ibtn_collect).performClick();
        waitForToast("收藏成功");
        row.findViewById(R.id.ibtn_comment).performClick();
        assertEquals(mine, shadowOf(feed).getNextStartedActivity().getStringExtra("id"));
        row.findViewById(R.id.ibtn_share).performClick();
        // Sharing starts a chooser, and the wrapped intent's text ends with the share URL followed
        // by the post id.
        Intent share = shadowOf(feed).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(Appconfig.URL_SHOP_SHANGJISHARE + mine));
        ((ViewGroup) row.findViewById(R.id.ll_image)).getChildAt(1).performClick();
        Intent viewer = shadowOf(feed).getNextStartedActivity();
        assertEquals(ImageViewActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", 0));
        assertEquals(2, ((List<?>) viewer.getSerializableExtra("list")).size());
        // The user's own author area opens MyInfoActivity, while the other member's opens
        // InfoActivity with that member's user id.
        row.findViewById(R.id.rl_info).performClick();
        assertEquals(MyInfoActivity.class.getName(), shadowOf(feed).getNextStartedActivity().getComponent().getClassName());
        row(feed, 1).findViewById(R.id.rl_info).performClick();
        Intent card = shadowOf(feed).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(other.get("user_id").getAsString(), card.getStringExtra("id"));
        assertEquals(othersPost, api("businessList", null).getAsJsonArray("data").get(1).getAsJsonObject().get("id").getAsString());

        // a like and a collect that overlap share one spinner; leaving the screen cancels both
        ShadowToast.reset();
        // Holding the server keeps the like and collect requests pending while the screen is
        // destroyed; after their replies land, no toast may appear.
        synchronized (server) {
            row.findViewById(R.id.ibtn_like).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            row.findViewById(R.id.ibtn_collect).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            screen.pause().stop().destroy();
        }
        letRepliesLand();
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void ownFeedMovesAPostToTheTopAndDeletesOne() throws Exception {
        LoginInfo me = signedIn();
        String tag = newMobile();
        String first = publish(me.getAccess_token(), "3", "21", "1", "first" + tag);
        publish(me.getAccess_token(), "3", "21", "1", "second" + tag);
        // With "id" and "my", the screen lists only the user's own posts, newest first, with
        // refresh buttons instead of share.
        ShangJiActivity feed = open(new Intent().putExtra("id", me.getUser_id()).putExtra("my", "true"));
        waitUntil(() -> column(feed, R.id.tv_content).equals(List.of("second" + tag, "first" + tag)));
        assertEquals(View.GONE, feed.findViewById(R.id.ll_select).getVisibility());
        View older = row(feed, 1);
        assertEquals(View.VISIBLE, older.findViewById(R.id.rl_refresh).getVisibility());
        assertEquals(View.GONE, older.findViewById(R.id.rl_share).getVisibility());
        older.findViewById(R.id.ibtn_refresh).performClick();
        waitForToast("置顶成功");
        // After refresh, the server lists the older post first.
        assertEquals(first, api("businessList", null, "user_id", me.getUser_id()).getAsJsonArray("data").get(0)
                .getAsJsonObject().get("id").getAsString());
        // The screen's rows keep their order after the move to top, so row 0 is still the second
        // post, and deleting it leaves only the first.
        row(feed, 0).findViewById(R.id.ibtn_delete).performClick();
        waitForToast("删除成功");
        assertEquals(List.of("first" + tag), column(feed, R.id.tv_content));
        assertEquals(1, api("businessList", null, "user_id", me.getUser_id()).getAsJsonArray("data").size());
    }

    @Test
    public void aDeleteTappedOnTheStoredPageRemovesItsPostFromTheNewerPage() throws Exception {
        LoginInfo me = signedIn();
        String tag = newMobile();
        publish(me.getAccess_token(), "3", "21", "1", "first" + tag);
        publish(me.getAccess_token(), "3", "21", "1", "second" + tag);
        Intent mine = new Intent().putExtra("id", me.getUser_id()).putExtra("my", "true");
        ShangJiActivity feed = open(mine);
        waitUntil(() -> column(feed, R.id.tv_content).equals(List.of("second" + tag, "first" + tag)));
        // The third post exists only on the server, so the stored page still shows second and
        // first.
        publish(me.getAccess_token(), "3", "21", "1", "third" + tag);
        ShangJiActivity again;
        synchronized (server) {
            again = open(mine); // the stored page; the newer one is answered after the block
        }
        Thread.sleep(500); // its reply waits for the main thread while the user taps delete
        // Row 1 of the stored page is the first post.
        row(again, 1).findViewById(R.id.ibtn_delete).performClick();
        waitForToast("删除成功");
        // The newer page arrives without the post deleted meanwhile.
        assertEquals(List.of("third" + tag, "second" + tag), column(again, R.id.tv_content));
    }

    private static ListView popupList(int id) {
        // Finds the list by id inside the most recently shown popup window.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
