/*
 * Exercises ChatActivity end to end: showing stored one-to-one history, clearing the unread count,
 * sending text, receiving a reply, loading earlier group messages by pulling down, and uploading a
 * picked picture. Each test prepares state through server calls and the local database, opens the
 * chat, acts on its views, then polls the adapter's row count until the asynchronous step lands.
 * Sent messages are then checked from the receiving side through lastRecord, which reads the
 * newest record of the conversation.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.bean.ImMessageExpand;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.CommUtil;
import com.dalrizo.view.PullToRefreshView;
import com.dalrizo.yiku.ImTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;

public class ChatActivityTest extends ImTestCase {

    /**
     * Casts the adapter item at position to ImMessageAll, so every row the chat lists is expected
     * to be of that type.
     */
    private static ImMessageAll shown(ChatActivity chat, int position) {
        return (ImMessageAll) rows(chat).getItem(position);
    }

    /**
     * Fills the input and taps send the way a user does; the message appears only later, so
     * callers wait on the row count afterwards.
     */
    private static void type(ChatActivity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_sendmessage)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** The newest record of a conversation as the other user's ImClient.getChatRecords gets it. */
    private JsonObject lastRecord(String imId, String otherId) throws Exception {
        // The query starts from a JSON literal, and the two user ids are added to it, giving the
        // view from imId's side of the conversation with otherId.
        JsonObject q = JsonParser.parseString("{endTime:''}").getAsJsonObject();
        q.addProperty("imId", imId);
        q.addProperty("otherId", otherId);
        JsonArray records = im("getChatRecords", q).getAsJsonArray("data");
        // The last element of data is taken as the newest record; an empty array makes the get
        // throw instead of returning null.
        return records.get(records.size() - 1).getAsJsonObject().getAsJsonObject("message");
    }

    @Test
    public void oneToOneShowsHistorySendsTextAndShowsAnIncomingOne() throws Exception {
        signInAndConnect();
        JsonObject peer = peer();
        // Local rows are keyed myId#peerId, while the chat below is opened with peerId#myId; the
        // assertions that follow expect both orders to reach the same stored history and recent
        // entry.
        String conversation = me.getUser_id() + "#" + id(peer);
        contact(id(peer));
        ImMessageAll old = new ImMessageAll();
        old.setGroupId(conversation);
        old.setType("text");
        old.setContent("上次的话");
        old.setUserName("x");
        old.setDateTime("01-02 03:04");
        CommUtil.onGetDb().save(old);
        MessageRecent unread = new MessageRecent();
        unread.setGroupId(conversation);
        // A nonzero unread count lets the test see that opening the chat resets it to 0.
        unread.setUnread(2);
        CommUtil.onGetDb().save(unread);

        ChatActivity chat = openChat(id(peer) + "#" + me.getUser_id(), id(peer), "对方");
        assertEquals("对方", ((TextView) chat.findViewById(R.id.tv_title)).getText());
        assertEquals("上次的话", shown(chat, 0).getContent());
        assertEquals(0, recent(conversation).getUnread());

        type(chat, "你好[微笑]");
        // Two rows: the stored message plus the one just sent.
        waitUntil(() -> rows(chat).getCount() == 2);
        assertEquals("你好[微笑]", lastRecord(id(peer), me.getUser_id()).get("content").getAsString());
        assertEquals("你好[微笑]", recent(conversation).getContent());

        // The reply goes out from the peer's side using the peer-first conversation id, and the
        // open chat must pick it up as its third row.
        send(peer, id(peer) + "#" + me.getUser_id(), "text", "收到", null);
        waitUntil(() -> rows(chat).getCount() == 3);
        assertEquals("收到", shown(chat, 2).getContent());
    }

    @Test
    public void groupTextCarriesTheGroupAndPullingDownLoadsEarlierOnes() throws Exception {
        me = signIn();
        JsonObject peer = peer();
        JsonObject group = null;
        // Keeps the last group in the returned data; if the array were empty, group would stay
        // null and the next line would throw.
        for (JsonElement g : api("groupsCreate", me.getAccess_token(), "group_name", "群" + me.getUser_id(),
                "introduce", "", "type_id", "1").getAsJsonArray("data")) {
            group = g.getAsJsonObject();
        }
        // group_id is the id used for the groups API calls, while groupId is the conversation id
        // used for IM messages.
        String groupId = group.get("group_id").getAsString();
        String imGroup = group.get("groupId").getAsString();
        api("groupsJoin", peer.get("access_token").getAsString(), "group_id", groupId);
        send(peer, imGroup, "text", "早些时候", null);
        Thread.sleep(1100); // the server gives records before the chat's open time, to the second

        ChatActivity chat = openChat(imGroup, groupId, "群" + me.getUser_id());
        ((PullToRefreshView) chat.findViewById(R.id.pullview)).headerRefreshing();
        // One row means the pull-down loaded only the peer's earlier message.
        waitUntil(() -> rows(chat).getCount() == 1);
        assertEquals("早些时候", shown(chat, 0).getContent());

        type(chat, "大家好");
        waitUntil(() -> rows(chat).getCount() == 2);
        String expand = lastRecord(id(peer), imGroup).get("expandContent").getAsString();
        // expandContent arrives as a string wrapped in one extra character at each end, so the
        // first and last characters are dropped before Gson parses the inner object.
        ImMessageExpand read = new Gson().fromJson(expand.substring(1, expand.length() - 1), ImMessageExpand.class);
        assertEquals("群" + me.getUser_id(), read.getExGroupName()); // as YkService reads it
        assertEquals(groupId, read.getExGroupId());
    }

    @Test
    public void aPickedPictureIsUploadedAndSent() throws Exception {
        me = signIn();
        JsonObject peer = peer();
        ChatActivity chat = openChat(me.getUser_id() + "#" + id(peer), id(peer), "对方");
        chat.findViewById(R.id.btn_image).performClick();
        // The image button starts an activity for a result; its intent is kept so the picked
        // picture can be handed back as that result.
        Intent pick = shadowOf(chat).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/1");
        byte[] bytes = {9, 8, 7, 6};
        // Registers the four bytes as the content behind the Uri, so the activity reads exactly
        // these bytes when it uploads.
        shadowOf(chat.getContentResolver()).registerInputStream(picture, new ByteArrayInputStream(bytes));
        shadowOf(chat).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        waitUntil(() -> rows(chat).getCount() == 1);
        JsonObject sent = lastRecord(id(peer), me.getUser_id());
        assertEquals("image", sent.get("type").getAsString());
        try (InputStream in = new URL(sent.get("content").getAsString()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes()); // the file is on the server
        }
    }
}
