/*
 * Drives the registration screen against the test server. type() fills the mobile, password and
 * code fields, and button taps request an SMS code or submit the form. One test registers with the
 * code the server issued and then logs in with the new account. The other checks that a malformed
 * number is refused before any request and that a wrong code keeps the screen open and creates no
 * account.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class RegisterActivityTest extends AppTestCase {

    /**
     * All three fields are set on each call, so a later call replaces the earlier text.
     */
    private static void type(RegisterActivity a, String mobile, String password, String code) {
        ((EditText) a.findViewById(R.id.et_mobile)).setText(mobile);
        ((EditText) a.findViewById(R.id.et_password)).setText(password);
        ((EditText) a.findViewById(R.id.et_vcode)).setText(code);
    }

    @Test
    public void smsCodeThenRegisterMakesAccountThatLogsIn() throws Exception {
        String mobile = newMobile();
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(a, mobile, "pw5678", "");
        a.findViewById(R.id.btn_vcode).performClick();
        waitForToast("验证码已发送");
        // Reads the code the server issued for this number and submits it.
        type(a, mobile, "pw5678", server.smsCode(mobile));
        a.findViewById(R.id.btn_register).performClick();
        waitUntil(a::isFinishing);
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        // A result_code of "1" means the server accepted the new credentials.
        assertEquals("1", api("Login", null, "Username", mobile, "Password", "pw5678").get("result_code").getAsString());
    }

    @Test
    public void malformedMobileAndWrongCodeAreRefused() throws Exception {
        RegisterActivity a = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // A seven-digit number fails the screen's mobile check.
        type(a, "1381234", "pw5678", "1234");
        a.findViewById(R.id.btn_vcode).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        // No code exists for the short number, so the code request never reached the server.
        assertNull(server.smsCode("1381234"));
        ShadowToast.reset();
        a.findViewById(R.id.btn_register).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());

        String mobile = newMobile();
        api("SMS", null, "mobile", mobile);
        // Chooses whichever of two fixed codes differs from the one issued, so the submitted code
        // is always wrong.
        String wrong = server.smsCode(mobile).equals("1111") ? "2222" : "1111";
        type(a, mobile, "pw5678", wrong);
        a.findViewById(R.id.btn_register).performClick();
        waitForToast("验证码错误");
        assertFalse(a.isFinishing());
        assertNull(server.userIdOfMobile(mobile));
    }
}
