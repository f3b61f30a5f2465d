/*
 * Tests ChangePasswordActivity for both password kinds, selected by the "type" extra: "0" changes
 * the login password and "1" the pay password. Success is judged by the activity finishing and by
 * logging in through the API with the old and new passwords.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.dalrizo.bean.LoginInfo;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ChangePasswordActivityTest extends AppTestCase {

    private static ChangePasswordActivity change(String type, String old, String pwd, String affirm) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePasswordActivity.class)
                .putExtra("title", "修改密码").putExtra("type", type);
        ChangePasswordActivity a = Robolectric.buildActivity(ChangePasswordActivity.class, intent).setup().get();
        ((EditText) a.findViewById(R.id.et_pwd_original)).setText(old);
        ((EditText) a.findViewById(R.id.et_pwd_new)).setText(pwd);
        ((EditText) a.findViewById(R.id.et_pwd_affirm)).setText(affirm);
        // Fills all three fields and submits; the result comes back later as a toast or as the
        // activity finishing.
        a.findViewById(R.id.btn_send).performClick();
        return a;
    }

    private String login(String mobile, String password) throws Exception {
        // Returns the API's result_code for a login attempt: "1" for the right password and "0"
        // for a wrong one in the tests below.
        return api("Login", null, "Username", mobile, "Password", password).get("result_code").getAsString();
    }

    @Test
    public void newLoginPasswordLetsUserLogIn() throws Exception {
        LoginInfo me = signIn();
        ChangePasswordActivity a = change("0", "123456", "abc999", "abc999");
        waitUntil(a::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", login(me.getMobile_phone(), "abc999"));
        assertEquals("0", login(me.getMobile_phone(), "123456"));
    }

    @Test
    public void newPayPasswordIsAskedAsOldOneNextTime() throws Exception {
        signIn();
        // The first pay password is set with an empty old one.
        ChangePasswordActivity a = change("1", "", "888888", "888888");
        waitUntil(a::isFinishing);
        assertEquals("支付密码修改成功", ShadowToast.getTextOfLatestToast());
        // Once a pay password is set, an empty old one is refused.
        a = change("1", "", "777777", "777777");
        waitForToast("原支付密码错误");
        assertFalse(a.isFinishing());
        a = change("1", "888888", "777777", "777777");
        waitUntil(a::isFinishing);
    }

    @Test
    public void unequalNewPasswordsOrWrongOldOneAreRefused() throws Exception {
        LoginInfo me = signIn();
        ChangePasswordActivity a = change("0", "123456", "abc999", "abc998");
        // The mismatch is caught before any request, so the toast is there without waiting.
        assertEquals("确认密码输入错误", ShadowToast.getTextOfLatestToast());
        assertFalse(a.isFinishing());
        a = change("0", "654321", "abc999", "abc999");
        waitForToast("原密码错误");
        assertFalse(a.isFinishing());
        // Neither refused attempt changed the login password.
        assertEquals("1", login(me.getMobile_phone(), "123456"));
    }
}
