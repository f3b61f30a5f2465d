/*
 * Covers two lists shown by the same activity. With the extras xinde and title, the activity lists
 * new contacts: strangers who wrote to the user and members who follow the user. The nearby entry
 * of the PopWinAdd popup reads a location from the LocationManager and starts the activity listing
 * members by distance. The location tests work through Robolectric's shadow LocationManager and
 * run main-looper work by idling it.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.ListView;

import com.dalrizo.bean.Renmai;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.PopWinAdd;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class RenmainActivityTest extends ContactsTestCase {

    @Test
    public void newContactsListStrangersWhoWroteAndFollowersAndAddingFollowsThem() throws Exception {
        signInAndConnect();
        JsonObject follower = member("粉丝");
        // The follower adds the signed-in user to its own contacts, which is what makes it a
        // follower.
        api("contactsAdd", token(follower), "contacts", "[\"" + me.getUser_id() + "\"]");
        JsonObject stranger = peer();
        // The stranger writes in the group id "strangerId#myId", which makes it a stranger who
        // wrote.
        send(stranger, id(stranger) + "#" + me.getUser_id(), "text", "认识一下", null);
        // Waits until newRenmai() returns a value before the screen is opened.
        waitUntil(() -> newRenmai() != null);

        Intent intent = new Intent().putExtra("xinde", "true").putExtra("title", "新的人脉");
        RenmainActivity activity = Robolectric.buildActivity(RenmainActivity.class, intent).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        // The stranger comes first and shows its message in the industry field, while the follower
        // shows a fixed label.
        assertEquals(List.of(stranger.get("user_name").getAsString(), "粉丝"), names(list));
        assertEquals("认识一下", text(row(list, 0), R.id.tv_industry));
        assertEquals("对方粉了你", text(row(list, 1), R.id.tv_industry));
        // Tapping the stranger's row opens InfoActivity with the stranger's id.
        list.performItemClick(null, 0, 0);
        Intent card = shadowOf(activity).getNextStartedActivity();
        assertEquals(InfoActivity.class.getName(), card.getComponent().getClassName());
        assertEquals(id(stranger), card.getStringExtra("id"));

        activity.findViewById(R.id.tv_edit).performClick();
        // Select all, then add, takes both rows into contacts: the list empties, the server lists
        // the stranger then the follower, and the stranger is saved locally.
        activity.findViewById(R.id.ibtn_select_all).performClick();
        activity.findViewById(R.id.ibtn_add).performClick();
        waitForToast("添加成功");
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(List.of(id(stranger), id(follower)), contacts(me.getAccess_token()));
        assertNotNull(CommUtil.onGetDb().selector(Renmai.class).where("user_id", "=", id(stranger)).findFirst());
    }

    @Test
    public void nearbyWithGpsOffStopsListeningAfterTheFirstNetworkFix() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        LocationManager lm = host.getSystemService(LocationManager.class);
        // With GPS off, only the network provider can answer, so the click registers exactly one
        // listener, which must be removed once the first fix arrives.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        new PopWinAdd(host, 100, 100).getContentView().findViewById(R.id.tv_pop_nearby).performClick();
        assertEquals(1, shadowOf(lm).getLocationUpdateListeners().size());
        shadowOf(lm).simulateLocation(new Location(LocationManager.NETWORK_PROVIDER));
        // Runs the callback that the simulated fix posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, shadowOf(lm).getLocationUpdateListeners().size());
    }

    @Test
    public void nearbyFromThePlusMenuListsMembersByDistance() throws Exception {
        signIn();
        // The base point is random, and only the first three rows are checked.
        double lat = 20 + Math.random() * 40, lng = 80 + Math.random() * 40;
        double[] north = {0.0130, 0.0022, 0.0250}; // about 1445 m, 245 m and 2780 m
        for (int i = 0; i < 3; i++) {
            // Each member reports a position due north of the base at the same longitude.
            api("contactsSearch", token(member("附近" + i)), "latitude", String.valueOf(lat + north[i]),
                    "longitude", String.valueOf(lng));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        LocationManager lm = host.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // A last known GPS fix lets the nearby click find a location without waiting for an
        // update.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        new PopWinAdd(host, 100, 100).getContentView().findViewById(R.id.tv_pop_nearby).performClick();

        // The intent the popup started is replayed into a real RenmainActivity.
        RenmainActivity activity = Robolectric.buildActivity(RenmainActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        ListView list = activity.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals("附近人脉", text(activity.getWindow().getDecorView(), R.id.tv_title));
        // Nearest first: member 1 at about 245 m, then member 0 at 1445 m, then member 2 at 2780
        // m.
        assertEquals(List.of("附近1", "附近0", "附近2"), names(list).subList(0, 3));
        // 245 m falls within 300 m, 1445 m is over 1000 m, and 2780 m is over 2000 m.
        String[] labels = {"300米以内", "大于1000米", "大于2000米"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], text(row(list, i), R.id.tv_distance));
        }
    }
}
