package stubserver;

// Stand-in for the IM server behind com.smile.im.ImClient (ImClient.SERVER_PATH = <server>/im/<endpoint>).
// Every call is a form POST with one field "data" holding a JSON object; every reply is JSON with
// "status":200 on success. Sessions, groups, messages and the push queues of the device tokens live in memory;
// getPushes {"token"} hands a device its queue (the JPush stand-in asks for it and delivers it).

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ImService implements HttpHandler {
    /** Records one getChatRecords page holds (more when the oldest of them shares its second with others). */
    static final int PAGE = 20;

    private final StubServer server;
    private final Map<String, JsonObject> users = new HashMap<>();          // imId -> register data
    private final Map<String, List<String>> pushes = new HashMap<>();       // token -> queued push JSON
    private final Map<String, Group> groups = new LinkedHashMap<>();        // group id -> group
    private final Set<String> singles = new LinkedHashSet<>();              // one-to-one sessions "a#b"
    private final List<JsonObject> records = new ArrayList<>();             // stored messages, oldest first
    private int nextGroup = 1;
    private int nextHid = 1;

    static class Group {
        String id, name, owner;
        Set<String> members = new LinkedHashSet<>();
    }

    public ImService(StubServer server) {
        this.server = server;
    }

    // ---- Java API ----

    public synchronized List<String> takePushes(String pushToken) {
        List<String> list = pushes.remove(pushToken);
        return list == null ? new ArrayList<String>() : list;
    }

    public synchronized String pushTokenOf(String imId) {
        JsonObject user = users.get(imId);
        return user == null ? null : user.getAsJsonObject("pushNode").get("token").getAsString();
    }

    public synchronized String createGroup(String ownerImId, String groupName) {
        Group g = new Group();
        g.id = "g" + (nextGroup++);
        g.name = groupName;
        g.owner = ownerImId;
        g.members.add(ownerImId);
        groups.put(g.id, g);
        return g.id;
    }

    public synchronized void joinGroup(String groupId, String imId) {
        Group g = groups.get(groupId);
        if (g != null) g.members.add(imId);
    }

    public synchronized void leaveGroup(String groupId, String imId) {
        Group g = groups.get(groupId);
        if (g != null) g.members.remove(imId);
    }

    public synchronized void deleteGroup(String groupId) {
        groups.remove(groupId);
    }

    public synchronized void sendMessage(String sender, String groupId, String userName, String headImg, String type,
                                         String content, String expandContent, String hid) {
        JsonObject message = new JsonObject();
        message.addProperty("type", type);
        message.addProperty("content", content);
        if (expandContent != null) message.addProperty("expandContent", expandContent);
        if (hid != null) message.addProperty("hid", hid);
        JsonObject data = new JsonObject();
        data.addProperty("sender", sender);
        data.addProperty("client", 2);
        data.addProperty("groupId", groupId);
        data.add("message", message);
        if (userName != null) data.addProperty("userName", userName);
        if (headImg != null) data.addProperty("headImg", headImg);
        store(data);
    }

    // ---- HTTP ----

    @Override
    public void handle(HttpExchange ex) throws IOException {
        JsonObject reply;
        try {
            String path = ex.getRequestURI().getPath();
            String endpoint = path.substring(path.lastIndexOf('/') + 1);
            String json = StubServer.parse(ex).get("data");
            JsonObject data = json.isEmpty() ? new JsonObject() : JsonParser.parseString(json).getAsJsonObject();
            synchronized (this) {
                reply = answer(endpoint, data);
            }
        } catch (RuntimeException e) {
            reply = status(400, "bad request: " + e);
        }
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private JsonObject answer(String endpoint, JsonObject data) {
        switch (endpoint) {
            case "register": {
                String imId = str(data, "imId");
                JsonObject node = data.has("pushNode") ? data.getAsJsonObject("pushNode") : null;
                if (imId == null || node == null || str(node, "token") == null) return status(400, "imId and pushNode.token needed");
                users.put(imId, data);
                return status(200, "ok");
            }
            case "createSession": {
                String imId = str(data, "imId");
                String other = str(data, "group");
                JsonObject r = status(200, "ok");
                if (other != null) {
                    String id = imId + "#" + other;
                    singles.add(id);
                    r.addProperty("groupId", id);
                } else {
                    r.addProperty("groupId", createGroup(imId, str(data, "groupName")));
                }
                return r;
            }
            case "joinGroup": {
                Group g = groups.get(str(data, "groupId"));
                if (g == null) return status(404, "no such group");
                for (JsonElement e : data.getAsJsonArray("group")) g.members.add(e.getAsString());
                return status(200, "ok");
            }
            case "outOfGroup": {
                Group g = groups.get(str(data, "groupId"));
                if (g == null) return status(404, "no such group");
                g.members.remove(str(data, "imId"));
                return status(200, "ok");
            }
            case "deleteGroup": {
                if (groups.remove(str(data, "groupId")) == null) return status(404, "no such group");
                return status(200, "ok");
            }
            case "listGroup": {
                Group g = groups.get(str(data, "groupId"));
                if (g == null) return status(404, "no such group");
                JsonObject r = status(200, "ok");
                r.add("data", groupJson(g));
                return r;
            }
            case "getGroups": {
                String imId = str(data, "imId");
                JsonArray list = new JsonArray();
                for (String id : singles) {
                    if (members(id).contains(imId)) {
                        JsonObject s = new JsonObject();
                        s.addProperty("groupId", id);
                        s.addProperty("type", "single");
                        list.add(s);
                    }
                }
                for (Group g : groups.values()) {
                    if (g.members.contains(imId)) {
                        JsonObject s = groupJson(g);
                        s.addProperty("type", "group");
                        list.add(s);
                    }
                }
                JsonObject r = status(200, "ok");
                r.add("data", list);
                return r;
            }
            case "getPushes": {
                JsonArray list = new JsonArray();
                for (String push : takePushes(str(data, "token"))) list.add(push);
                JsonObject r = status(200, "ok");
                r.add("data", list);
                return r;
            }
            case "getUserById": {
                JsonObject user = users.get(str(data, "imId"));
                if (user == null) return status(404, "no such user");
                JsonObject r = status(200, "ok");
                r.add("data", user);
                return r;
            }
            case "sendMessage": {
                String groupId = str(data, "groupId");
                if (str(data, "sender") == null || groupId == null || !data.has("message")) return status(400, "sender, groupId and message needed");
                if (!groupId.contains("#") && !groups.containsKey(groupId)) return status(404, "no such group");
                JsonObject r = status(200, "ok");
                r.add("data", store(data));
                return r;
            }
            case "pushInform": {
                Set<String> targets = new LinkedHashSet<>();
                if (data.has("imIds")) for (JsonElement e : data.getAsJsonArray("imIds")) targets.add(e.getAsString());
                if (data.has("groupIds")) {
                    for (JsonElement e : data.getAsJsonArray("groupIds")) {
                        Group g = groups.get(e.getAsString());
                        if (g != null) targets.addAll(g.members);
                    }
                }
                int sent = 0;
                for (String imId : targets) {
                    JsonObject message = new JsonObject();
                    message.addProperty("type", "text");
                    message.addProperty("content", str(data, "pushType"));
                    message.addProperty("dateTime", now());
                    JsonObject notice = new JsonObject();
                    notice.addProperty("groupId", imId + "#2");
                    notice.addProperty("sender", "2");
                    notice.addProperty("client", 2);
                    notice.addProperty("userName", "一酷公告");
                    notice.addProperty("headImg", "");
                    notice.add("message", message);
                    JsonObject pushObject = new JsonObject();
                    pushObject.addProperty("pushType", str(data, "pushType"));
                    notice.add("pushObject", pushObject);
                    if (queue(imId, notice.toString())) sent++;
                }
                JsonObject r = status(200, "ok");
                r.addProperty("count", sent);
                return r;
            }
            case "getChatRecords": {
                String imId = str(data, "imId");
                String other = str(data, "otherId");
                String endTime = str(data, "endTime");
                String key = groups.containsKey(other) ? other : pairKey(imId + "#" + other);
                List<JsonObject> match = new ArrayList<>();
                for (JsonObject m : records) {
                    String t = m.getAsJsonObject("message").get("dateTime").getAsString();
                    if (key.equals(conversation(str(m, "groupId"))) && (endTime == null || endTime.isEmpty() || t.compareTo(endTime) < 0)) {
                        match.add(m);
                    }
                }
                int from = Math.max(0, match.size() - PAGE);
                while (from > 0 && time(match.get(from - 1)).equals(time(match.get(from)))) from--;
                JsonArray list = new JsonArray();
                for (JsonObject m : match.subList(from, match.size())) list.add(m);
                JsonObject r = status(200, "ok");
                r.add("data", list);
                return r;
            }
            default:
                return status(404, "unknown endpoint " + endpoint);
        }
    }

    /** Stores a sendMessage body with server time and hid, and queues it to every member but the sender. */
    private JsonObject store(JsonObject data) {
        JsonObject m = data.deepCopy();
        JsonObject message = m.getAsJsonObject("message");
        message.addProperty("dateTime", now());
        if (str(message, "hid") == null) message.addProperty("hid", "m" + (nextHid++));
        records.add(m);
        String groupId = str(m, "groupId");
        if (groupId.contains("#")) singles.add(groupId);
        String sender = str(m, "sender");
        for (String imId : members(groupId)) {
            if (!imId.equals(sender)) queue(imId, m.toString());
        }
        return m;
    }

    private Set<String> members(String groupId) {
        if (groupId.contains("#")) {
            Set<String> s = new LinkedHashSet<>();
            for (String p : groupId.split("#")) s.add(p);
            return s;
        }
        Group g = groups.get(groupId);
        return g == null ? new LinkedHashSet<String>() : new LinkedHashSet<>(g.members);
    }

    private boolean queue(String imId, String push) {
        String token = pushTokenOf(imId);
        if (token == null) return false;
        pushes.computeIfAbsent(token, k -> new ArrayList<>()).add(push);
        return true;
    }

    /** A one-to-one session has one key whichever order its two ids come in. */
    private static String pairKey(String groupId) {
        String[] p = groupId.split("#", 2);
        return p[0].compareTo(p[1]) <= 0 ? p[0] + "#" + p[1] : p[1] + "#" + p[0];
    }

    private static String conversation(String groupId) {
        return groupId.contains("#") ? pairKey(groupId) : groupId;
    }

    private static String time(JsonObject m) {
        return m.getAsJsonObject("message").get("dateTime").getAsString();
    }

    private static JsonObject groupJson(Group g) {
        JsonObject o = new JsonObject();
        o.addProperty("groupId", g.id);
        if (g.name != null) o.addProperty("groupName", g.name);
        o.addProperty("owner", g.owner);
        JsonArray members = new JsonArray();
        for (String m : g.members) members.add(m);
        o.add("members", members);
        return o;
    }

    private static JsonObject status(int status, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("message", message);
        return o;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
