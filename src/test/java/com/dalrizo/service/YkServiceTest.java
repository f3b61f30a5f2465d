/*
 * Drives YkService against the IM server. The first test checks that MainActivity starts the
 * service and that the service registers this device's JPush registration ID. The other tests
 * connect a signed-in account, have a peer send messages, and poll the local database for the
 * MessageRecent, ImMessageAll and ImNewRenmai rows that result.
 */
package com.dalrizo.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.ImNewRenmai;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.yiku.ImTestCase;
import com.dalrizo.yiku.MainActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import cn.jpush.android.api.JPushInterface;

public class YkServiceTest extends ImTestCase {

    @Test
    public void startedByMainItRegistersThisDevicesPushIdWithTheImServer() throws Exception {
        me = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent started = shadowOf(main).getNextStartedService();
        assertEquals(YkService.class.getName(), started.getComponent().getClassName());
        // Runs create and then onStartCommand with the intent MainActivity sent (flags 0, start id
        // 1), as the system would.
        Robolectric.buildService(YkService.class, started).create().startCommand(0, 1);
        // Registration answers asynchronously, so this polls until the server holds a push token
        // for the user equal to the device's ID.
        waitUntil(() -> JPushInterface.getRegistrationID(context()).equals(server.im().pushTokenOf(me.getUser_id())));
    }

    @Test
    public void pushedTextsFromAContactAreStoredCountedListedAndNotified() throws Exception {
        signInAndConnect();
        JsonObject peer = peer();
        contact(id(peer));
        // brecivemsg is set before the pushes arrive, so the notification check below is made with
        // it on.
        PreferencesUtils.putSharePre(context(), "brecivemsg", true);
        // The peer addresses the conversation as peer#self.
        send(peer, id(peer) + "#" + me.getUser_id(), "text", "你好", null);
        send(peer, id(peer) + "#" + me.getUser_id(), "text", "在吗", null);
        String conversation = me.getUser_id() + "#" + id(peer); // self#peer whatever order it came in
        // Two texts leave an unread count of 2, and the row's content is the later one.
        waitUntil(() -> recent(conversation) != null && recent(conversation).getUnread() == 2);
        assertEquals("在吗", recent(conversation).getContent());
        List<ImMessageAll> stored = CommUtil.onGetDb().selector(ImMessageAll.class)
                .where("groupId", "=", conversation).findAll();
        assertEquals(2, stored.size());
        assertTrue(stored.get(0).isCommessage());
        NotificationManager nm = (NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(peer.get("user_name").getAsString() + "发来消息",
                shadowOf(shadowOf(nm).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void aStrangersTextListsThemUnderNewContacts() throws Exception {
        signInAndConnect();
        JsonObject peer = peer();
        // Unlike the test above, there is no contact() call, so the sender is a stranger to this
        // account.
        send(peer, id(peer) + "#" + me.getUser_id(), "text", "认识一下", null);
        waitUntil(() -> newRenmai() != null);
        ImNewRenmai row = newRenmai();
        assertEquals(id(peer), row.getSender());
        assertEquals("认识一下", row.getContent());
    }

    @Test
    public void aPushedPictureIsDownloadedBeforeItIsStored() throws Exception {
        signInAndConnect();
        JsonObject peer = peer();
        contact(id(peer));
        byte[] picture = {1, 2, 3, 4, 5};
        String conversation = me.getUser_id() + "#" + id(peer);
        // The content sent is the reference that saveUpload returns, not the picture bytes.
        send(peer, conversation, "image", server.saveUpload("p.jpg", picture), null);
        waitUntil(() -> recent(conversation) != null);
        assertEquals("[图片]", recent(conversation).getContent());
        ImMessageAll stored = CommUtil.onGetDb().selector(ImMessageAll.class).where("groupId", "=", conversation).findFirst();
        // getVoicedir holds the downloaded file's path relative to external storage, here for an
        // image.
        assertArrayEquals(picture, Files.readAllBytes(
                new File(Environment.getExternalStorageDirectory(), stored.getVoicedir()).toPath()));
    }

    @Test
    public void groupMessagesWithoutGroupDetailsForAnUnknownGroupAreStored() throws Exception {
        signInAndConnect();
        JsonObject peer = peer();
        String group = server.im().createGroup(id(peer), "同学群");
        // The peer creates the group and this user only joins it, so no group details are stored
        // locally.
        server.im().joinGroup(group, me.getUser_id());
        send(peer, group, "text", "大家好", null);
        send(peer, group, "image", server.saveUpload("g.jpg", new byte[]{1, 2}), null);
        // Waits until the image, the later of the two messages, is the group's latest content.
        waitUntil(() -> recent(group) != null && "[图片]".equals(recent(group).getContent()));
        assertEquals(2, CommUtil.onGetDb().selector(ImMessageAll.class).where("groupId", "=", group).findAll().size());
    }
}
