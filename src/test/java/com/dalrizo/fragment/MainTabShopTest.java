/*
 * Exercises the shop web pages: the shop tab's bars following the loaded page, and the JsToJava
 * bridge the page reaches under the name android. The bridge tests cover windows, sharing, toasts,
 * customer service, login, Alipay and UnionPay results, and the pay-password keypad. Results reach
 * the page as javascript: URLs loaded into the WebView, which lastJs reads back. arrive records a
 * page and reports its load before idling the main looper, and page opens WebViewActivity on a
 * given URL.
 */
package com.dalrizo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.alipay.sdk.app.PayTask;
import com.dalrizo.activity.ChatActivity;
import com.dalrizo.activity.LoginActivity;
import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.bean.MessageRecent;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.JsToJava;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;
import com.dalrizo.yinlian.YinlianActivity;
import com.unionpay.UPPayStandInActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class MainTabShopTest extends AppTestCase {

    private static void arrive(WebView web, String url) {
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean shown(Activity a, int id) {
        // isShown is true only when the view and all its ancestors are visible, so a bar inside a
        // hidden parent counts as not shown.
        return a.findViewById(id).isShown();
    }

    private WebViewActivity page(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(Appconfig.INTENTEXTRUEURL, url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    private static JsToJava bridge(Activity a) {
        return (JsToJava) shadowOf((WebView) a.findViewById(R.id.webview)).getJavascriptInterface("android");
    }

    private static String lastJs(Activity a) {
        return shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void shopTabBarsFollowThePageAndGoodsPagesShare() throws Exception {
        signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        a.findViewById(R.id.ibtn_shop).performClick();
        WebView web = a.findViewById(R.id.webview);
        assertEquals(Appconfig.URL_SHOP, shadowOf(web).getLastLoadedUrl());
        arrive(web, Appconfig.URL_SHOP);
        // On the shop root, the search button and bottom bar show while back and share stay
        // hidden.
        assertTrue(shown(a, R.id.ibtn_shop_search) && shown(a, R.id.bottom));
        assertFalse(shown(a, R.id.ibtn_shop_back) || shown(a, R.id.ibtn_share_shop));
        a.findViewById(R.id.ibtn_shop_search).performClick();
        assertEquals(Appconfig.URL_SHOP_ROOT + "search.php", shadowOf(web).getLastLoadedUrl());

        String goods = Appconfig.URL_SHOP_ROOT + "goods.php?id=9";
        // A goods page flips the bars: back and share appear, while search and the bottom bar go.
        arrive(web, goods);
        assertTrue(shown(a, R.id.ibtn_shop_back) && shown(a, R.id.ibtn_share_shop));
        assertFalse(shown(a, R.id.ibtn_shop_search) || shown(a, R.id.bottom));
        a.findViewById(R.id.ibtn_share_shop).performClick();
        // Sharing starts a chooser whose wrapped send intent carries the page title as subject and
        // ends its text with the goods URL.
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(web.getTitle(), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(goods));

        // A category page hides share again, and the back button returns the WebView to the goods
        // page before it.
        arrive(web, Appconfig.URL_SHOP_ROOT + "category.php");
        assertFalse(shown(a, R.id.ibtn_share_shop));
        a.findViewById(R.id.ibtn_shop_back).performClick();
        assertEquals(goods, web.getUrl());
    }

    @Test
    public void bridgeOpensWindowsSharesToastsAndCloses() throws Exception {
        LoginInfo me = signIn();
        WebViewActivity a = page(Appconfig.URL_SHOP);
        JsToJava js = bridge(a);
        js.toast("已加入购物车");
        assertEquals("已加入购物车", ShadowToast.getTextOfLatestToast());
        js.openNewWindow(Appconfig.URL_SHOP_order);
        Intent window = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), window.getComponent().getClassName());
        assertEquals(Appconfig.URL_SHOP_order, window.getStringExtra(Appconfig.INTENTEXTRUEURL));
        js.openShare("好货", "内容", "http://127.0.0.1/g", "");
        Intent send = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://127.0.0.1/g"));
        js.openKefu();
        Intent chat = shadowOf(a).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(me.getUser_id() + "#" + Appconfig.kefuId,
                ((MessageRecent) chat.getSerializableExtra("messageRecent")).getGroupId());
        js.close();
        assertTrue(a.isFinishing());

        // login still acts after close: it starts LoginActivity, shows its message as a toast, and
        // leaves no stored LoginInfo.
        js.login("请重新登录");
        assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertEquals("请重新登录", ShadowToast.getTextOfLatestToast());
        assertNull(CommUtil.onGetDb().selector(LoginInfo.class).findFirst());
    }

    @Test
    public void alipayResultReachesThePageUnpaidThenPaid() throws Exception {
        signIn();
        WebViewActivity a = page(Appconfig.URL_SHOP);
        bridge(a).pay("out_trade_no=1");
        waitUntil(() -> lastJs(a).startsWith("javascript:payResult("));
        // With the default result status, the page gets resultCode -1 and 支付失败.
        assertEquals("javascript:payResult({\"resultCode\":\"-1\",\"message\":\"支付失败\"})", lastJs(a));
        // PayTask.resultStatus is static and shared across tests, so the finally block restores
        // 6001 even when an assert fails. With 9000 the page gets resultCode 0.
        PayTask.resultStatus = "9000";
        try {
            bridge(a).pay("out_trade_no=2");
            waitUntil(() -> lastJs(a).contains("支付成功"));
            assertEquals("javascript:payResult({\"resultCode\":\"0\",\"message\":\"支付成功\"})", lastJs(a));
        } finally {
            PayTask.resultStatus = "6001";
        }
    }

    @Test
    public void unionPayCancelReachesThePage() throws Exception {
        signIn();
        WebViewActivity a = page(Appconfig.URL_SHOP);
        bridge(a).payYL("tn-778");
        // payYL starts YinlianActivity, which in turn starts the payment screen with the tn extra.
        // Building UPPayStandInActivity from that intent yields its result, which is handed back
        // to YinlianActivity by hand.
        Intent open = shadowOf(a).getNextStartedActivity();
        assertEquals(YinlianActivity.class.getName(), open.getComponent().getClassName());
        YinlianActivity yl = Robolectric.buildActivity(YinlianActivity.class, open).setup().get();
        Intent pay = shadowOf(yl).getNextStartedActivity();
        assertEquals("tn-778", pay.getStringExtra("tn"));
        UPPayStandInActivity standIn = Robolectric.buildActivity(UPPayStandInActivity.class, pay).setup().get();
        shadowOf(yl).receiveResult(pay, shadowOf(standIn).getResultCode(), shadowOf(standIn).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        // After the cancel result YinlianActivity closes, and the page receives resultCode 1 with
        // 支付取消.
        assertTrue(yl.isFinishing());
        assertEquals("javascript:payYLResult({\"resultCode\":\"1\",\"message\":\"支付取消\"})", lastJs(a));
    }

    /** Keypad keys by place: 1-9, blank, 0, 删除 (index 11). */
    private static void press(PopupWindow pop, int... keys) {
        // Key k is child k % 3 of the content view's child 2 + k / 3. For example, k = 11 gives
        // row child 5, column 2, the 删除 key, and k = 0 gives row child 2, column 0, the key 1.
        for (int k : keys) {
            ((ViewGroup) ((ViewGroup) pop.getContentView()).getChildAt(2 + k / 3)).getChildAt(k % 3).performClick();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void payPasswordKeypadSendsSixDigitsOrEmptyOnClose() throws Exception {
        signIn();
        WebViewActivity a = page(Appconfig.URL_SHOP);
        // Joining the thread and then idling the main looper lets the work the bridge posted to
        // the UI thread run, so the popup exists before it is looked up.
        Thread script = new Thread(() -> bridge(a).showPayUi()); // page script calls in off the UI thread
        script.start();
        script.join();
        shadowOf(Looper.getMainLooper()).idle();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // Keys 0 and 8 type 1 and 9, key 11 deletes the 9, and keys 1 to 5 type 2 to 6, giving
        // 123456. The sixth digit closes the keypad and sends the digits.
        press(pop, 0, 8, 11, 1, 2, 3, 4, 5);
        assertFalse(pop.isShowing());
        assertEquals("javascript:payUiResult(\"123456\")", lastJs(a));

        bridge(a).showPayUi();
        PopupWindow second = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        press(second, 6);
        // Dismissing after a single digit sends an empty string, not the partial 7.
        second.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:payUiResult(\"\")", lastJs(a));
    }
}
