/*
 * Tests LoginActivity. typeAndLogin fills in the name and password and clicks login, either on a
 * fresh screen or on a given controller so the test can keep driving the screen's lifecycle. The
 * tests cover a correct login, which stores the profile, credentials and type lists before opening
 * MainActivity; refusals for empty fields and for a wrong password; and skipping the form when a
 * profile is already stored.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.dalrizo.bean.GroupsType;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.ShangJiType;
import com.dalrizo.util.CommUtil;
import com.dalrizo.util.PreferencesUtils;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class LoginActivityTest extends AppTestCase {

    private LoginActivity typeAndLogin(String name, String password) {
        return typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup(), name, password).get();
    }

    /**
     * Returns the controller rather than the activity, so a caller can pause, save and stop the
     * same screen after clicking.
     */
    private ActivityController<LoginActivity> typeAndLogin(ActivityController<LoginActivity> screen, String name, String password) {
        ((EditText) screen.get().findViewById(R.id.et_name)).setText(name);
        ((EditText) screen.get().findViewById(R.id.et_password)).setText(password);
        screen.get().findViewById(R.id.btn_login).performClick();
        return screen;
    }

    @Test
    public void rightPasswordStoresProfileAndListsThenOpensMain() throws Exception {
        String mobile = newMobile();
        newAccount(mobile, "pw1234");
        LoginActivity activity = typeAndLogin(mobile, "pw1234");
        // Login answers asynchronously, so the test waits for the started intent before checking
        // what was stored.
        Intent next = waitForStarted(activity);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        LoginInfo stored = CommUtil.onGetDb().selector(LoginInfo.class).findFirst();
        assertEquals(mobile, stored.getMobile_phone());
        assertNotNull(stored.getAccess_token());
        // The typed name and password are kept in shared preferences under "username" and
        // "password".
        assertEquals(mobile, PreferencesUtils.getSharePreStr(activity, "username"));
        assertEquals("pw1234", PreferencesUtils.getSharePreStr(activity, "password"));
        // A successful login also fills the local ShangJiType and GroupsType tables.
        assertEquals(false, CommUtil.onGetDb().selector(ShangJiType.class).findAll().isEmpty());
        assertEquals(false, CommUtil.onGetDb().selector(GroupsType.class).findAll().isEmpty());
    }

    @Test
    public void emptyOrWrongPasswordIsRefused() throws Exception {
        LoginActivity activity = typeAndLogin("", "");
        assertEquals("请输入用户名或密码", ShadowToast.getTextOfLatestToast());
        String mobile = newMobile();
        newAccount(mobile, "right1");
        // The expected toast text is taken from the server's own Login refusal rather than written
        // as a fixed string.
        String refusal = api("Login", null, "Username", mobile, "Password", "wrong1").get("message").getAsString();
        // While this block holds the server's lock, the second screen is paused, has its state
        // saved and is stopped, so the refusal toast has to appear after the screen has stopped.
        synchronized (server) { // the user leaves for another app before the answer comes
            typeAndLogin(Robolectric.buildActivity(LoginActivity.class).setup(), mobile, "wrong1")
                    .pause().saveInstanceState(new Bundle()).stop();
        }
        waitForToast(refusal);
        // The first screen, with empty fields, started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void storedProfileOpensMainAtOnce() throws Exception {
        // signIn stores a profile, so a new login screen starts MainActivity during setup without
        // any typing.
        signIn();
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
