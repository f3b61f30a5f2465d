package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShangJiActivityTest extends AppTestCase {

    /** A new account with a token; returns the login data. */
    private JsonObject poster() throws Exception {
        return newAccount(newMobile(), "123456");
    }

    private String publish(JsonObject who, String type, String region, String industry, String content) throws Exception {
        return api("businessAdd", who.get("access_token").getAsString(), "type_id", type, "region", region,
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
        return list(a).getAdapter().getView(i, null, list(a));
    }

    private static List<String> column(ShangJiActivity a, int id) {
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
        float[] ys = {fromY, fromY + (toY - fromY) / 4, toY, toY};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0));
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static void pullUp(ShangJiActivity a) {
        list(a).setSelection(list(a).getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        drag(a.findViewById(R.id.pullview), 300, 20);
    }

    @Test
    public void feedPagesByTwentyKeepsRowsAtTheEndAndShowsCachedPageAtOnce() throws Exception {
        signIn();
        CommUtil.onSaveBussinessType(api("businessType", null).get("data").toString());
        for (int i = 0; i < 3; i++) {
            JsonObject who = poster();
            for (int j = 0; j < 7; j++) {
                publish(who, "1", "211", "1", "page " + i + j);
            }
        }
        JsonArray all = api("businessList", null, "page", "1", "size", "10000").getAsJsonArray("data");
        ShangJiActivity feed = open(new Intent());
        waitUntil(() -> list(feed).getAdapter().getCount() == 20);
        assertEquals(all.get(0).getAsJsonObject().get("content").getAsString(), column(feed, R.id.tv_content).get(0));
        while (list(feed).getAdapter().getCount() < all.size()) {
            int shown = list(feed).getAdapter().getCount();
            pullUp(feed);
            ViewGroup pv = feed.findViewById(R.id.pullview);
            System.out.println("DBG2 " + shown + "/" + all.size() + " " + pv.getScrollY() + " " + ((TextView)((ViewGroup)pv.getChildAt(2)).getChildAt(1)).getText() + list(feed).canScrollVertically(1) + list(feed).getLastVisiblePosition() + " h=" + pv.getHeight());
            waitUntil(() -> list(feed).getAdapter().getCount() > shown);
        }
        ShadowToast.reset();
        pullUp(feed);
        waitForToast("没有更多的商机");
        assertEquals(all.size(), list(feed).getAdapter().getCount());

        // the next visit shows the stored first page before the server answers
        publish(poster(), "1", "211", "1", "newest");
        ShangJiActivity again;
        synchronized (server) {
            again = open(new Intent());
            assertEquals(20, list(again).getAdapter().getCount());
            assertEquals(column(feed, R.id.tv_content).get(0), column(again, R.id.tv_content).get(0));
        }
        waitUntil(() -> column(again, R.id.tv_content).get(0).equals("newest"));
    }

    @Test
    public void tabsRegionAndIndustryFilterTheListAtOnce() throws Exception {
        signIn();
        CommUtil.onSaveBussinessType(api("businessType", null).get("data").toString());
        CommUtil.onSaveIndustry(api("contactsIndustry", null).get("data").toString());
        JsonObject who = poster();
        String tag = who.get("user_id").getAsString();
        publish(who, "4", "42", "5", "A" + tag);
        publish(who, "4", "42", "3", "B" + tag);
        publish(who, "4", "21", "5", "C" + tag);
        publish(who, "1", "42", "5", "D" + tag);
        ShangJiActivity feed = open(new Intent());
        RadioGroup tabs = feed.findViewById(R.id.radiogroup);
        assertEquals(5, tabs.getChildCount());
        assertEquals("全部", ((TextView) tabs.getChildAt(0)).getText().toString());
        waitUntil(() -> column(feed, R.id.tv_content).contains("D" + tag));

        tabs.check(4); // 招聘
        for (int k = 0; k < 50; k++) { shadowOf(Looper.getMainLooper()).idle(); Thread.sleep(20); }
        System.out.println("DBG " + column(feed, R.id.tv_content) + column(feed, R.id.tv_type) + tabs.getCheckedRadioButtonId() + ShadowToast.getTextOfLatestToast() + ((TextView)((ViewGroup)((ViewGroup)feed.findViewById(R.id.pullview)).getChildAt(0)).getChildAt(1)).getText() + ShadowToast.shownToastCount());
        waitUntil(() -> !column(feed, R.id.tv_content).contains("D" + tag));
        assertTrue(column(feed, R.id.tv_content).containsAll(List.of("A" + tag, "B" + tag, "C" + tag)));
        assertEquals(Collections.singleton("招聘"), new java.util.HashSet<>(column(feed, R.id.tv_type)));

        feed.findViewById(R.id.btn_region).performClick();
        ListView provinces = popupList(R.id.listview);
        provinces.performItemClick(null, 3, 3); // 广东
        popupList(R.id.listview_next).performItemClick(null, 0, 0); // 全部 of 广东
        assertEquals("广东", ((TextView) feed.findViewById(R.id.btn_region)).getText().toString());
        waitUntil(() -> !column(feed, R.id.tv_content).contains("C" + tag));
        assertTrue(column(feed, R.id.tv_content).containsAll(List.of("A" + tag, "B" + tag)));

        feed.findViewById(R.id.btn_industry).performClick();
        popupList(R.id.listview).performItemClick(null, 5, 5); // 教育
        waitUntil(() -> !column(feed, R.id.tv_content).contains("B" + tag));
        assertTrue(column(feed, R.id.tv_content).contains("A" + tag));
    }

    private static ListView popupList(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }
}
