/*
 * Checks the profile tab of the main screen. The first test expects the stored profile at once,
 * then waits for the refreshed server profile to replace the name and to be saved as the only
 * LoginInfo row. The second test walks the list rows and the header, wallet and coin rows,
 * checking the screens and extras they start. page switches to the tab and returns the MainTab04
 * fragment's view.
 */
package com.dalrizo.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.activity.MyInfoActivity;
import com.dalrizo.activity.ShangJiActivity;
import com.dalrizo.activity.WebViewActivity;
import com.dalrizo.bean.LoginInfo;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class MainTab04Test extends AppTestCase {

    private static View page(MainActivity a) {
        a.findViewById(R.id.ibtn_bar_04).performClick();
        return a.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof MainTab04)
                .findFirst().get().getView();
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void showsStoredProfileThenRefreshedOneKeptInOneRow() throws Exception {
        LoginInfo stored = signIn();
        // The name changes on the server after signing in, so the local record still holds the old
        // name and only a refresh can show the new one.
        api("updateUserInfo", stored.getAccess_token(), "user_name", "王小明");
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(a);
        // These fields are checked without waiting, since they do not depend on the renamed
        // profile.
        assertEquals(stored.getMobile_phone(), text(page, R.id.tv_id));
        assertEquals(stored.getUser_wallet() + "元", text(page, R.id.tv_wallet));
        assertEquals("未认证", text(page, R.id.tv_approve));
        waitUntil(() -> "王小明".equals(text(page, R.id.tv_name)));
        // For the name 王小明 the head badge shows 小明.
        assertEquals("小明", text(page, R.id.tv_head));
        List<LoginInfo> rows = CommUtil.onGetDb().selector(LoginInfo.class).findAll();
        // The refresh replaces the stored row instead of adding one, keeps the access token, and
        // also updates Appconfig.loginInfo.
        assertEquals(1, rows.size());
        assertEquals("王小明", rows.get(0).getUser_name());
        assertEquals(stored.getAccess_token(), rows.get(0).getAccess_token());
        assertEquals("王小明", Appconfig.loginInfo.getUser_name());
    }

    @Test
    public void rowsOpenServicePagesMyPostsInfoWalletAndCoins() throws Exception {
        LoginInfo me = signIn();
        MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
        View page = page(a);
        ListView list = page.findViewById(R.id.listview);
        // The array is indexed by list position. The null marks the row that opens the user's own
        // posts in ShangJiActivity instead of a web page.
        String[] urls = {Appconfig.URL_SHOP_my_service_index, Appconfig.URL_SHOP_order, null, Appconfig.URL_SHOP_comment,
                Appconfig.URL_SHOP_collection_list, Appconfig.URL_SHOP_supplier, Appconfig.URL_SHOP_provide,
                Appconfig.URL_SHOP_agency};
        for (int i = 0; i < urls.length; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            Intent started = shadowOf(a).getNextStartedActivity();
            if (urls[i] == null) {
                assertEquals(ShangJiActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(me.getUser_id(), started.getStringExtra("id"));
                assertEquals("true", started.getStringExtra("my"));
            } else {
                assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
                assertEquals(urls[i], started.getStringExtra(Appconfig.INTENTEXTRUEURL));
            }
        }
        page.findViewById(R.id.rl_my).performClick();
        assertEquals(MyInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        // The wallet and coins rows both pass their page under the extra key url, their own detail
        // page as the right-hand URL, and 交易明细 as its name.
        for (int row : new int[]{R.id.rl_wallet, R.id.rl_kubi}) {
            page.findViewById(row).performClick();
            Intent web = shadowOf(a).getNextStartedActivity();
            boolean wallet = row == R.id.rl_wallet;
            assertEquals(wallet ? Appconfig.URL_SHOP_wallet : Appconfig.URL_SHOP_kubi, web.getStringExtra("url"));
            assertEquals(wallet ? Appconfig.URL_SHOP_wallet_detailed : Appconfig.URL_SHOP_kubi_detailed,
                    web.getStringExtra(Appconfig.INTENTEXTRUERIGHTURL));
            assertEquals("交易明细", web.getStringExtra(Appconfig.INTENTEXTRUERIGHTNAME));
        }
    }
}
