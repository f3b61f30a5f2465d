package com.smile.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrizo.yiku.ImTestCase;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.smile.im.net.HttpAsyncTask;
import com.squareup.okhttp.Interceptor;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

public class ImClientTest extends ImTestCase {

    /** Runs one ImClient call and returns the server's reply that its callback got. */
    private static JsonObject call(Consumer<ImClient.ImCallback> request) {
        // A one-element array lets the lambda store the reply; waitUntil then polls until the
        // callback has run.
        String[] reply = new String[1];
        request.accept((status, msg) -> reply[0] = msg);
        waitUntil(() -> reply[0] != null);
        return JsonParser.parseString(reply[0]).getAsJsonObject();
    }

    @Test
    public void groupCallsChangeAndReturnTheServersState() throws Exception {
        ImClient client = ImClient.getInstance(context());
        String a = peer().get("user_id").getAsString();
        String b = peer().get("user_id").getAsString();
        String single = call(cb -> client.createSingleChat(a, b, cb)).get("groupId").getAsString();
        // The single chat's id is the two user ids joined by '#', in argument order.
        assertEquals(a + "#" + b, single);
        String group = call(cb -> client.createGroupChat(a, "同学群", cb)).get("groupId").getAsString();
        call(cb -> client.joinGroup(group, new ArrayList<>(Arrays.asList(b)), cb));
        JsonObject listed = call(cb -> client.listGroup(a, group, cb)).getAsJsonObject("data");
        assertEquals("同学群", listed.get("groupName").getAsString());
        // Two members: the creator a and b, who just joined.
        assertEquals(2, listed.getAsJsonArray("members").size());
        assertEquals(2, call(cb -> client.getSingle(b, cb)).getAsJsonArray("data").size());
        assertEquals("peer" + b, call(cb -> client.getUserById(b, cb))
                .getAsJsonObject("data").getAsJsonObject("pushNode").get("token").getAsString());

        call(cb -> client.pushInform("通知", new ArrayList<>(), new ArrayList<>(Arrays.asList(group)), cb));
        // The group notice reaches b through the push token peer() registered for it, "peer"
        // followed by b's id.
        assertTrue(JsonParser.parseString(server.im().takePushes("peer" + b).get(0)).getAsJsonObject().has("pushObject"));

        call(cb -> client.outOfGroup(b, group, cb));
        assertEquals(1, call(cb -> client.listGroup(a, group, cb)).getAsJsonObject("data").getAsJsonArray("members").size());
        call(cb -> client.deleteGroup(group, cb));
        // Once the group is deleted, listing it answers with status 404 instead of data.
        assertEquals(404, call(cb -> client.listGroup(a, group, cb)).get("status").getAsInt());
    }

    @Test
    public void anHttpErrorGoesToTheRequestsCallbackAsAFailure() throws Exception {
        ImClient client = ImClient.getInstance(context());
        List<String> connects = new ArrayList<>();
        client.setImClientListener((status, error) -> connects.add(error));
        List<Interceptor> interceptors = new HttpAsyncTask(null, 0).httpClientInstance().interceptors();
        Interceptor notFound = chain -> chain.proceed(chain.request().newBuilder().url(server.baseUrl() + "/gone").build());
        interceptors.add(notFound); // the IM server answers 404
        try {
            List<Consumer<ImClient.ImCallback>> requests = List.of(cb -> client.createSingleChat("1", "2", cb),
                    cb -> client.joinGroup("g1", new ArrayList<>(), cb),
                    cb -> client.getChatRecords("1", "2", "", cb),
                    cb -> client.sendTextMessage("1", "1#2", "你好", "text", "", "", null, cb));
            for (Consumer<ImClient.ImCallback> request : requests) {
                // Status starts at 0, so the wait ends only when the callback has set a real
                // status, which must be STATUS_FAIL.
                int[] status = new int[1];
                request.accept((s, msg) -> status[0] = s);
                waitUntil(() -> status[0] != 0);
                assertEquals(ImClient.STATUS_FAIL, status[0]);
            }
        } finally {
            interceptors.remove(notFound);
        }
        // The connection listener got nothing, so an HTTP error is reported only to the failing
        // request's callback and is not treated as a lost connection.
        assertTrue(connects.isEmpty());
    }
}
