package com.dalrizo.yiku;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListAdapter;
import android.widget.ListView;


import com.dalrizo.activity.ChatActivity;
import com.dalrizo.bean.ImNewRenmai;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.service.YkService;
import com.dalrizo.util.CommUtil;
import com.google.gson.JsonObject;
import com.smile.im.ImClient;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import cn.jpush.android.api.JPushInterface;

/** Base of the message tests: a second user on the IM server and the background service. */
public abstract class ImTestCase extends AppTestCase {
    protected LoginInfo me;

    /** ImClient keeps the Context of the first Application; each test has a new one. */
    @Before
    public void newImClient() throws Exception {
        Field f = ImClient.class.getDeclaredField("mImClient");
        f.setAccessible(true);
        f.set(null, null);
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts {@code data} to the IM server as ImClient does. */
    protected JsonObject im(String endpoint, JsonObject data) throws Exception {
        return post("/im/" + endpoint, null, "data", data.toString());
    }

    /** Another user, with an account and a push token of its own on the IM server; returns its login data. */
    protected JsonObject peer() throws Exception {
        JsonObject p = newAccount(newMobile(), "123456");
        JsonObject node = new JsonObject();
        node.addProperty("token", "peer" + id(p));
        JsonObject data = new JsonObject();
        data.addProperty("imId", id(p));
        data.add("pushNode", node);
        im("register", data);
        return p;
    }

    /** The user sends a message as ImClient.sendTextMessage does. */
    protected JsonObject send(JsonObject user, String groupId, String type, String content, String expand) throws Exception {
        JsonObject msg = new JsonObject();
        msg.addProperty("type", type);
        msg.addProperty("content", content);
        if (expand != null) {
            msg.addProperty("expandContent", expand);
        }
        JsonObject data = new JsonObject();
        data.addProperty("sender", id(user));
        data.addProperty("client", 2);
        data.addProperty("groupId", groupId);
        data.add("message", msg);
        data.addProperty("userName", user.get("user_name").getAsString());
        data.addProperty("headImg", "");
        return im("sendMessage", data);
    }

    /** Makes the user one of this user's contacts, as the contact list stores them. */
    protected static void contact(String userId) throws Exception {
        Renmai r = new Renmai();
        r.setUser_id(userId);
        CommUtil.onGetDb().save(r);
    }

    protected static MessageRecent recent(String groupId) {
        try {
            return CommUtil.onGetDb().selector(MessageRecent.class).where("groupId", "=", groupId).findFirst();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The first 新的人脉 note YkService stored for this user (RenmainActivity lists them by selfid), or null. */
    protected ImNewRenmai newRenmai() {
        try {
            return CommUtil.onGetDb().selector(ImNewRenmai.class).where("selfid", "=", me.getUser_id()).findFirst();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Opens the chat as the conversation list does, with the Bundle extra messageRecent. */
    protected static ChatActivity openChat(String groupId, String sender, String name) {
        MessageRecent r = new MessageRecent();
        r.setGroupId(groupId);
        r.setSender(sender);
        r.setUserName(name);
        r.setHeadImg("");
        r.setClient("2");
        Bundle extras = new Bundle();
        extras.putSerializable("messageRecent", r);
        return Robolectric.buildActivity(ChatActivity.class,
                new Intent(context(), ChatActivity.class).putExtras(extras)).setup().get();
    }

    /** The chat's rows. */
    protected static ListAdapter rows(ChatActivity chat) {
        return ((ListView) chat.findViewById(R.id.listview)).getAdapter();
    }

    /** Signs in and starts the background service as MainActivity does; waits until it has registered. */
    protected YkService signInAndConnect() throws Exception {
        me = signIn();
        YkService service = Robolectric.buildService(YkService.class).create().get();
        waitUntil(() -> JPushInterface.getRegistrationID(context()).equals(server.im().pushTokenOf(me.getUser_id())));
        return service;
    }
}
