/*
 * Tests the callback call screen against the test server's call service. It covers an accepted
 * call with credit, a refused call on a new account, and a screen closed before the reply. Credit
 * is set through Funds.callBalance, and each test checks the balance and the placed calls the
 * server recorded.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.Funds;

public class CallActivityTest extends AppTestCase {
    private String mobile;

    @Before
    public void setUp() throws Exception {
        mobile = signIn().getMobile_phone();
    }

    /** Starts the call screen with the extras CommUtil.onCall gives it. */
    private static ActivityController<CallActivity> call(String name, String number) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CallActivity.class)
                .putExtra("name", name).putExtra("number", number).putExtra("image", "");
        return Robolectric.buildActivity(CallActivity.class, intent).setup();
    }

    private static String text(CallActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void acceptedCallWaitsForCallBackChargesAndClosesAfter12s() {
        // Gives the signed-in mobile 10.00 of call credit on the server.
        Funds.callBalance(server, mobile, "10.00");
        CallActivity a = call("王小明", "13800130001").get();
        assertEquals("王小明", text(a, R.id.tv_name));
        assertEquals("13800130001", text(a, R.id.tv_num));
        // Here the head shows the last two characters of the three-character name.
        assertEquals("小明", text(a, R.id.tv_head));
        assertEquals(View.VISIBLE, a.findViewById(R.id.dots).getVisibility());

        waitUntil(() -> "呼出成功，等待回拨".equals(text(a, R.id.tv_tip)));
        long accepted = System.currentTimeMillis();
        assertEquals("呼出成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.calls().placedCalls().contains(mobile + ">13800130001"));
        // One accepted call costs 0.50 here, taking 10.00 to 9.50.
        assertEquals("9.50", server.calls().balance(mobile));
        waitUntil(a::isFinishing);
        // More than 10 s must pass between the accepted tip and the screen finishing.
        assertTrue(System.currentTimeMillis() - accepted > 10000);
    }

    @Test
    public void refusedCallShowsTheServiceMessageAndClosesSoon() {
        CallActivity a = call("", "13912340002").get(); // a new account has no call credit
        // An empty name hides the head text.
        assertEquals(View.GONE, a.findViewById(R.id.tv_head).getVisibility());
        waitUntil(() -> !"正在呼叫".equals(text(a, R.id.tv_tip)));
        long refused = System.currentTimeMillis();
        assertEquals("余额不足", text(a, R.id.tv_tip));
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());
        waitUntil(a::isFinishing);
        // A refusal closes the screen within 5 s, and nothing is charged or placed.
        assertTrue(System.currentTimeMillis() - refused < 5000);
        assertEquals("0.00", server.calls().balance(mobile));
        assertTrue(server.calls().placedCalls().stream().noneMatch(c -> c.startsWith(mobile + ">")));
    }

    @Test
    public void leavingBeforeTheResultLetsTheResultLandQuietly() throws Exception {
        Funds.callBalance(server, mobile, "10.00");
        // Holding the call service's lock keeps the server from answering until the activity has
        // been paused, stopped and destroyed.
        synchronized (server.calls()) { // the service answers once the screen is gone
            call("王小明", "13800130002").pause().stop().destroy();
        }
        waitUntil(() -> "9.50".equals(server.calls().balance(mobile)));
        // Lets the late reply reach the destroyed screen before the test ends.
        letRepliesLand();
    }
}
