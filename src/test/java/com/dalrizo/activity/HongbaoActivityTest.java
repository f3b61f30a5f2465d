/*
 * Drives the red-packet flow in Robolectric. A ChatActivity opens HongbaoActivity through its
 * button, the test types an amount and sends, and then it checks the sender's wallet and the IM
 * push on the server. On the receiving side, tapping the packet row opens HongbaoDetailActivity.
 * Helpers read the wallet over the API, tap chat rows once they are laid out, and build the packet
 * screen from the intent the chat started for a result. The me and server fields come from
 * ImTestCase, so each test signs in before it opens any screen.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.bean.ImMessageAll;
import com.dalrizo.yiku.ImTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import stubserver.Funds;

public class HongbaoActivityTest extends ImTestCase {

    /**
     * Reads user_wallet from the data object of the updateUserInfo answer as a string, so tests
     * compare exact two-decimal text such as "98.77" rather than a parsed number.
     */
    private String wallet(String token) throws Exception {
        return api("updateUserInfo", token).getAsJsonObject("data").get("user_wallet").getAsString();
    }

    /**
     * getChildAt only returns rows the ListView has already attached, so the helper waits for that
     * row to exist, then clicks its rl_content child view rather than the row itself.
     */
    private static void tapRow(ChatActivity chat, int position) {
        ListView list = chat.findViewById(R.id.listview);
        waitUntil(() -> list.getChildCount() > position);
        list.getChildAt(position).findViewById(R.id.rl_content).performClick();
    }

    /**
     * peek leaves the started-for-result intent queued, so a test can still take it with
     * getNextStartedActivityForResult and later hand the packet screen's result back to the chat.
     */
    private static HongbaoActivity openFrom(ChatActivity chat) {
        chat.findViewById(R.id.btn_hongbao).performClick();
        return Robolectric.buildActivity(HongbaoActivity.class,
                shadowOf(chat).peekNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    public void sendingOneTakesTheAmountAndShowsThePacketInTheChat() throws Exception {
        me = signIn();
        // Funds the wallet with 100.00 before the chat opens, so the debit below can be checked as
        // an exact balance.
        Funds.wallet(server, me.getUser_id(), "100.00");
        JsonObject peer = peer();
        String peerId = id(peer);
        ChatActivity chat = openChat(me.getUser_id() + "#" + peerId, peerId, "对方");
        HongbaoActivity hongbao = openFrom(chat);
        // Kept so that receiveResult can match the result to the request the chat made.
        Intent request = shadowOf(chat).getNextStartedActivityForResult().intent;
        ((EditText) hongbao.findViewById(R.id.et_price)).setText("1.239");
        // The price field keeps two decimals, so typing 1.239 leaves 1.23, and the wallet then
        // drops from 100.00 to 98.77.
        assertEquals("1.23", ((EditText) hongbao.findViewById(R.id.et_price)).getText().toString());
        hongbao.findViewById(R.id.btn_send).performClick();
        waitUntil(hongbao::isFinishing);

        assertEquals("98.77", wallet(me.getAccess_token()));
        // The first push queued for "peer" + peerId must be a hongbao message; its hid is compared
        // with the chat's first row once the result is delivered.
        JsonObject push = JsonParser.parseString(server.im().takePushes("peer" + peerId).get(0)).getAsJsonObject();
        assertEquals("hongbao", push.getAsJsonObject("message").get("type").getAsString());
        shadowOf(chat).receiveResult(request, Activity.RESULT_OK, shadowOf(hongbao).getResultIntent());
        assertEquals(push.getAsJsonObject("message").get("hid").getAsString(), ((ImMessageAll) rows(chat).getItem(0)).getHid());
    }

    @Test
    public void noAmountAmountsOver200GroupPacketsWithoutACountAndAnEmptyWalletAreRefused() throws Exception {
        me = signIn();
        // A group chat ("g1") is used so that the packet count becomes a required field.
        HongbaoActivity hongbao = openFrom(openChat("g1", "1", "群"));
        ((EditText) hongbao.findViewById(R.id.et_price)).setText(".");
        hongbao.findViewById(R.id.btn_send).performClick();
        assertEquals("请输入金额", ShadowToast.getTextOfLatestToast());
        ((EditText) hongbao.findViewById(R.id.et_price)).setText("200.01");
        hongbao.findViewById(R.id.btn_send).performClick();
        assertEquals("输入金额不能大于200", ShadowToast.getTextOfLatestToast());
        ((EditText) hongbao.findViewById(R.id.et_price)).setText("200");
        hongbao.findViewById(R.id.btn_send).performClick();
        assertEquals("输入红包个数", ShadowToast.getTextOfLatestToast());
        ((EditText) hongbao.findViewById(R.id.et_hongbao_count)).setText("2");
        hongbao.findViewById(R.id.btn_send).performClick();
        waitForToast("余额不足"); // a new account's wallet is 0.00
        assertFalse(hongbao.isFinishing());
    }

    @Test
    public void theReceiverGrabsAShareOnceAndSeesWhoGrabbedWhat() throws Exception {
        // This test also connects, since the packet has to arrive through IM and appear in
        // recent() before the chat is opened.
        signInAndConnect();
        JsonObject peer = peer();
        String peerId = id(peer);
        contact(peerId);
        // The peer gets exactly 1.50 and sends a single packet (num 1) of 1.5 to me, so the one
        // share is the whole amount.
        Funds.wallet(server, peerId, "1.50");
        api("hongbao&act=send_hb", peer.get("access_token").getAsString(), "type", "0", "amount", "1.5", "num", "1",
                "msg", "恭喜发财", "to_id", me.getUser_id(), "mtype", "1");
        // Waits for the recent entry keyed me#peer, so the chat loads the packet as its only row.
        waitUntil(() -> recent(me.getUser_id() + "#" + peerId) != null);
        ChatActivity chat = openChat(me.getUser_id() + "#" + peerId, peerId, "对方");
        waitUntil(() -> rows(chat).getCount() == 1);
        tapRow(chat, 0);
        Intent detail = waitForStarted(chat);
        HongbaoDetailActivity screen = Robolectric.buildActivity(HongbaoDetailActivity.class, detail).setup().get();
        // tv_amount shows the share followed by 元, and tv_username shows the sender's name
        // followed by "的红包".
        assertEquals("1.50元", ((TextView) screen.findViewById(R.id.tv_amount)).getText().toString());
        assertEquals(peer.get("user_name").getAsString() + "的红包",
                ((TextView) screen.findViewById(R.id.tv_username)).getText().toString());
        ListView grabbed = screen.findViewById(R.id.listview);
        waitUntil(() -> grabbed.getChildCount() == 1);
        assertEquals(me.getUser_name(), ((TextView) grabbed.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
        assertEquals("1.50元", ((TextView) grabbed.getChildAt(0).findViewById(R.id.tv_money)).getText().toString());

        // A second tap still starts the detail screen, but the wallet stays at 1.50, so the share
        // is credited only once.
        tapRow(chat, 0);
        waitForStarted(chat);
        assertEquals("1.50", wallet(me.getAccess_token()));
    }
}
