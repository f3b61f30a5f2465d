// Stand-in for JPush's JPushInterface: a stable per-install registration id, and delivery. init starts, once per
// process, a daemon thread that asks the stand-in IM server (the yiku.server setting) about once a second for
// this install's queued pushes (/im/getPushes) and sends each as the custom-message broadcast to the app.
package cn.jpush.android.api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class JPushInterface {
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

    /** The Application that pushes go to; a later init points the thread at the newer one. */
    private static volatile Context target;
    private static Thread poller;

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        SharedPreferences p = prefs(context);
        if (!p.contains("registration_id")) {
            p.edit().putString("registration_id", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        target = context.getApplicationContext();
        synchronized (JPushInterface.class) {
            if (poller == null && System.getProperty("yiku.server") != null) {
                poller = new Thread(JPushInterface::poll, "jpush-standin");
                poller.setDaemon(true);
                poller.start();
            }
        }
    }

    /** "" until init has run once on this install. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString("registration_id", "");
    }

    private static void poll() {
        while (true) {
            try {
                Thread.sleep(1000);
                Context context = target;
                JSONArray pushes = take(getRegistrationID(context));
                for (int i = 0; i < pushes.length(); i++) {
                    Intent intent = new Intent(ACTION_MESSAGE_RECEIVED).setPackage(context.getPackageName());
                    context.sendBroadcast(intent.putExtra(EXTRA_MESSAGE, pushes.getString(i)));
                }
            } catch (Exception e) {
                // the server is not up or did not answer: ask again in a second
            }
        }
    }

    /** Takes the install's queued pushes off the server. */
    private static JSONArray take(String registrationId) throws Exception {
        URL url = new URL(System.getProperty("yiku.server") + "/im/getPushes");
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setDoOutput(true);
        String data = new JSONObject().put("token", registrationId).toString();
        try (OutputStream out = c.getOutputStream()) {
            out.write(("data=" + URLEncoder.encode(data, "UTF-8")).getBytes("UTF-8"));
        }
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) reply.write(buf, 0, n);
        }
        return new JSONObject(reply.toString("UTF-8")).getJSONArray("data");
    }
}
