package com.dalrizo.yiku;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** Base of the job tests: the stand-in server, accounts made through its API, and waiting for async replies. */
@RunWith(AppTestRunner.class)
public abstract class AppTestCase {
    private static final AtomicInteger NEXT = new AtomicInteger((int) (System.currentTimeMillis() % 100000));
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubHost.server();
    }

    /** Lets the test's own late replies land before it ends: they would otherwise reach the next test. */
    @After
    public void letRepliesLand() throws Exception {
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A fresh mobile number, so that tests sharing the server never meet. */
    protected static String newMobile() {
        return String.format("138%08d", NEXT.incrementAndGet());
    }

    /** Runs the main looper until the condition holds (the app's requests answer on other threads). */
    protected static void waitUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    protected static Intent waitForStarted(Activity from) {
        waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        return shadowOf(from).getNextStartedActivity();
    }

    /** Posts a form to the stand-in API, as the app does, and returns the reply envelope. */
    protected JsonObject api(String method, String token, String... keyValues) throws Exception {
        return post("/ApiSlinw/index.php?Method=" + method, token, keyValues);
    }

    /** Posts a form to the stand-in server's path and returns its JSON reply. */
    protected JsonObject post(String path, String token, String... keyValues) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        if (token != null) {
            c.setRequestProperty("Access_token", token);
        }
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            in.transferTo(bytes);
        }
        return JsonParser.parseString(bytes.toString("UTF-8")).getAsJsonObject();
    }

    /** Registers an account through the API with the SMS code the server issued; returns the login data. */
    protected JsonObject newAccount(String mobile, String password) throws Exception {
        api("SMS", null, "mobile", mobile);
        api("Register", null, "Username", mobile, "Password", password, "Vcoded", server.smsCode(mobile));
        return api("Login", null, "Username", mobile, "Password", password).getAsJsonObject("data");
    }

    protected static String token(JsonObject account) {
        return account.get("access_token").getAsString();
    }

    protected static String id(JsonObject account) {
        return account.get("user_id").getAsString();
    }

    /** Makes an account and stores its profile as LoginActivity does after a login. */
    protected LoginInfo signIn() throws Exception {
        JsonObject data = newAccount(newMobile(), "123456");
        LoginInfo info = new Gson().fromJson(data, LoginInfo.class);
        CommUtil.onGetDb().dropTable(LoginInfo.class);
        CommUtil.onGetDb().save(info);
        Appconfig.loginInfo = CommUtil.onGetDb().selector(LoginInfo.class).findFirst();
        return Appconfig.loginInfo;
    }
}
