/*
 * Checks the in-app browser screen: its title, the right-hand link to a detail page, and how the
 * back key walks the page history before closing. A shadow WebView answers canGoBackOrForward from
 * Robolectric's recorded history. arrive makes a page load the way a browser reports it, and back
 * presses and releases the back key. Both helpers idle the main looper so posted work runs before
 * the asserts.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebView;
import android.widget.TextView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;

@Config(shadows = WebViewActivityTest.HistoryWebView.class)
public class WebViewActivityTest extends AppTestCase {

    /** Robolectric's WebView keeps a history but does not answer canGoBackOrForward from it; a browser does. */
    @Implements(WebView.class)
    public static class HistoryWebView extends ShadowWebView {
        @Implementation
        protected boolean canGoBackOrForward(int steps) {
            // The target index is the current index plus steps and must lie inside the list. With
            // two pages at index 1, steps -1 gives 0 and is allowed; at index 0 it gives -1 and is
            // refused.
            WebBackForwardList list = copyBackForwardList();
            int i = list.getCurrentIndex() + steps;
            return i >= 0 && i < list.getSize();
        }
    }

    /** The page arrives: it enters the history and the WebViewClient hears it load. */
    private static void arrive(WebView web, String url) {
        shadowOf(web).pushEntryToHistory(url);
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void back(WebViewActivity a) {
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private WebViewActivity open(String url) throws Exception {
        // The title, link name and link URL travel as intent extras, and the link URL here is the
        // wallet detail page.
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class)
                .putExtra(Appconfig.INTENTEXTRUEURL, url)
                .putExtra(Appconfig.INTENTEXTRUETITLE, "我的钱包")
                .putExtra(Appconfig.INTENTEXTRUERIGHTNAME, "交易明细")
                .putExtra(Appconfig.INTENTEXTRUERIGHTURL, Appconfig.URL_SHOP_wallet_detailed);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
    }

    @Test
    public void walletPageLinksToDetailsAndBackStepsThroughPagesThenCloses() throws Exception {
        WebViewActivity a = open(Appconfig.URL_SHOP_wallet);
        WebView web = a.findViewById(R.id.webview);
        TextView link = a.findViewById(R.id.tv_right_url);
        assertEquals("我的钱包", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(Appconfig.URL_SHOP_wallet, shadowOf(web).getLastLoadedUrl());
        arrive(web, Appconfig.URL_SHOP_wallet);
        // On the wallet page the link shows with the name from the extras; on the detail page it
        // is hidden.
        assertEquals(View.VISIBLE, link.getVisibility());
        assertEquals("交易明细", link.getText().toString());

        link.performClick();
        assertEquals(Appconfig.URL_SHOP_wallet_detailed, shadowOf(web).getLastLoadedUrl());
        arrive(web, Appconfig.URL_SHOP_wallet_detailed);
        assertEquals(View.GONE, link.getVisibility());

        // The first back returns to the wallet page without closing. The second finds no earlier
        // page and closes the screen.
        back(a);
        assertFalse(a.isFinishing());
        assertEquals(Appconfig.URL_SHOP_wallet, web.getUrl());
        back(a);
        assertTrue(a.isFinishing());
    }

    @Test
    public void backOnSupplierCentreClosesDespiteHistory() throws Exception {
        // Even with the order page behind it in history, back on the supplier page closes the
        // screen.
        WebViewActivity a = open(Appconfig.URL_SHOP_order);
        WebView web = a.findViewById(R.id.webview);
        arrive(web, Appconfig.URL_SHOP_order);
        arrive(web, Appconfig.URL_SHOP_supplier);
        back(a);
        assertTrue(a.isFinishing());
    }
}
