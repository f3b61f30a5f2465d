package com.dalrizo.activity;

import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.bean.GroupSearch;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.AppTestCase;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.imageio.ImageIO;

/** Accounts and groups made and read through the stand-in API, for the group screens' tests. */
abstract class GroupTestCase extends AppTestCase {

    /** Makes the account the signed-in user (the group screens read Appconfig.loginInfo only). */
    protected static JsonObject use(JsonObject account) {
        Appconfig.loginInfo = new Gson().fromJson(account, LoginInfo.class);
        return account;
    }

    protected JsonObject account() throws Exception {
        return newAccount(newMobile(), "123456");
    }

    /** A w x h PNG, as a picked or uploaded picture. */
    protected static byte[] png(int w, int h) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", out);
        return out.toByteArray();
    }

    protected String createGroup(String token, String name) throws Exception {
        return createGroup(token, name, "1");
    }

    /** Creates a group with a 12x8 head picture as the app sends it (multipart); returns its group_id. */
    protected String createGroup(String token, String name, String typeId) throws Exception {
        String b = "----b" + System.nanoTime();
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "/ApiSlinw/index.php?Method=groupsCreate")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Access_token", token);
        c.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
        StringBuilder form = new StringBuilder();
        String[] kv = {"group_name", name, "type_id", typeId, "introduce", "intro of " + name};
        for (int i = 0; i < kv.length; i += 2) {
            form.append("--" + b + "\r\nContent-Disposition: form-data; name=\"" + kv[i] + "\"\r\n\r\n" + kv[i + 1] + "\r\n");
        }
        form.append("--" + b + "\r\nContent-Disposition: form-data; name=\"img\"; filename=\"head.png\"\r\n\r\n");
        try (OutputStream out = c.getOutputStream()) {
            out.write(form.toString().getBytes(StandardCharsets.UTF_8));
            out.write(png(12, 8));
            out.write(("\r\n--" + b + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            for (JsonElement e : JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8))
                    .getAsJsonObject().getAsJsonArray("data")) {
                if (e.getAsJsonObject().get("group_name").getAsString().equals(name)) {
                    return e.getAsJsonObject().get("group_id").getAsString();
                }
            }
        }
        throw new AssertionError("not created: " + name);
    }

    protected List<Renmai> members(String groupId, String token) throws Exception {
        return new Gson().fromJson(api("groupsMember", token, "group_id", groupId).get("data"),
                new TypeToken<List<Renmai>>() {
                }.getType());
    }

    /** The user's rank in the group on the server, null when not a member. */
    protected String rankOf(String groupId, String token, String userId) throws Exception {
        for (Renmai r : members(groupId, token)) {
            if (r.getUser_id().equals(userId)) {
                return r.getGroup_rank();
            }
        }
        return null;
    }

    protected static void tap(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** The text of view textId in the row at position of the list. */
    protected static String text(ListView list, int position, int textId) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(textId)).getText().toString();
    }

    /** The group as the server shows it to the account of token (what GroupListActivity hands the profile). */
    protected GroupSearch groupAs(String token, String groupId) throws Exception {
        return new Gson().fromJson(api("groupsUpdate", token, "group_id", groupId).get("data"), GroupSearch.class);
    }

    protected static GroupSearch stored(String groupId) throws Exception {
        return CommUtil.onGetDb().selector(GroupSearch.class).where("group_id", "=", groupId).findFirst();
    }
}
