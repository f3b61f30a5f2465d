package com.lzy.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.widget.TextView;

import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.net.ServerSocket;
import java.net.URI;

import stubserver.Funds;

/** The call SDK: agent addresses fetched at start, the IP/host fail-over, and the SDK's demo screen. */
public class MainActivityTest extends AppTestCase {
    /**
     * JUnit makes a new instance for each test, so this captures the call host as it was before
     * that test changed it.
     */
    private final String callHost = SDKManager.CALL_BASE_URL;

    @After
    public void restoreSdk() {
        SDKManager.CALL_BASE_URL = callHost;
        SDKManager.isUseIpOrHost = 1;
        SDKManager.g_ProxyPort = port();
    }

    private int port() {
        return URI.create(server.baseUrl()).getPort();
    }

    private static String text(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The demo screen with a caller who has call credit and the number 13800130001 typed in. */
    private ActivityController<MainActivity> screenFor(String caller) throws Exception {
        // A fresh account with 10.00 of call credit lets a call and a balance query succeed.
        newAccount(caller, "123456");
        Funds.callBalance(server, caller, "10.00");
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        ((TextView) c.get().findViewById(R.string.abc_action_bar_home_description)).setText(caller);
        ((TextView) c.get().findViewById(R.string.abc_action_bar_home_description_format)).setText("13800130001");
        return c;
    }

    @Test
    public void applicationStartFetchesAgentAddressesAndProbesOne() {
        // the Application's SDKManager.init has sent its request; its reply lands when the looper runs
        SDKManager.g_IsOpenVPN = false;
        // Clearing the probe results first means the wait passes only once the reply to init's
        // request has set them again.
        SDKManager.g_ProxyIp = "";
        SDKManager.g_ProxyPort = 0;
        waitUntil(() -> SDKManager.g_IsOpenVPN && SDKManager.g_ProxyPort == port());
        assertEquals("127.0.0.1", SDKManager.g_ProxyIp);
    }

    @Test
    public void failedRequestSwitchesToIpModeWhichIsSavedAndRestored() throws Exception {
        ActivityController<MainActivity> c = screenFor(newMobile());
        MainActivity a = c.get();
        // With the call host pointing at a path that answers 404, the failed request must switch
        // the SDK to IP mode (0); the next call succeeds although CALL_BASE_URL is unchanged, so
        // IP mode reaches the call service another way.
        SDKManager.CALL_BASE_URL = SDKManager.BASE_URL + "/down"; // the call host answers 404
        a.findViewById(R.string.abc_action_bar_home_subtitle_description_format).performClick();
        waitUntil(() -> text(a, R.string.abc_action_bar_up_description).startsWith("请求失败"));
        assertEquals(0, SDKManager.isUseIpOrHost);

        a.findViewById(R.string.abc_action_bar_home_subtitle_description_format).performClick();
        waitUntil(() -> text(a, R.string.abc_action_bar_up_description).equals("2000 呼叫成功"));

        c.pause().stop().destroy();
        // Setting the mode back to 1 in memory and running init again shows that mode 0 was saved
        // and is read back at start.
        SDKManager.isUseIpOrHost = 1;
        SDKManager.init((Application) RuntimeEnvironment.getApplication());
        assertEquals(0, SDKManager.isUseIpOrHost);
    }

    @Test
    public void afterAFailedRequestThroughTheProxyHostModeGoesDirect() throws Exception {
        MainActivity a = screenFor(newMobile()).get();
        // Binding port 0 takes a free port; closing the socket leaves that port with nothing
        // listening, so requests through the proxy fail.
        try (ServerSocket closed = new ServerSocket(0)) {
            SDKManager.g_ProxyPort = closed.getLocalPort(); // a proxy that is down
        }
        SDKManager.g_ProxyIp = "127.0.0.1";
        SDKManager.g_IsOpenVPN = true;
        SDKManager.isUseIpOrHost = 0;
        a.findViewById(R.string.abc_action_bar_home_subtitle_description_format).performClick();
        waitUntil(() -> text(a, R.string.abc_action_bar_up_description).startsWith("请求失败"));
        // A failure through the proxy in IP mode switches to host mode (1), and the next call,
        // made directly, succeeds.
        assertEquals(1, SDKManager.isUseIpOrHost);

        a.findViewById(R.string.abc_action_bar_home_subtitle_description_format).performClick();
        waitUntil(() -> text(a, R.string.abc_action_bar_up_description).equals("2000 呼叫成功"));
    }

    @Test
    public void demoScreenCallsQueriesBalanceAndProbesAgents() throws Exception {
        String caller = newMobile();
        MainActivity a = screenFor(caller).get();
        a.findViewById(R.string.abc_action_bar_home_subtitle_description_format).performClick();
        waitUntil(() -> text(a, R.string.abc_action_bar_up_description).equals("2000 呼叫成功"));
        assertTrue(server.calls().placedCalls().contains(caller + ">13800130001"));

        ((TextView) a.findViewById(R.string.abc_action_menu_overflow_description)).setText(caller);
        a.findViewById(R.string.abc_activity_chooser_view_see_all).performClick();
        // One placed call leaves 9.50 of the 10.00 credit set by screenFor.
        waitUntil(() -> text(a, R.string.abc_action_mode_done).equals("余额:9.50"));

        a.findViewById(R.string.abc_capital_off).performClick();
        waitUntil(() -> text(a, R.string.abc_capital_on).startsWith("代理:"));
        assertEquals("127.0.0.1 " + port(), text(a, R.string.abc_activitychooserview_choose_application));
        assertEquals("代理:127.0.0.1:" + port(), text(a, R.string.abc_capital_on));
    }
}
