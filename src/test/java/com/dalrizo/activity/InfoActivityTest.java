/*
 * Tests InfoActivity, the card screen for another user, opened with an "id" extra. setUp signs in,
 * creates a member through the ContactsTestCase helper and waits for the name to load. The first
 * test taps the follow button twice and checks the icon, the remark row, the locally stored Renmai
 * and the server contact list after each tap. The second test checks what the posts, shop, chat
 * and call actions start.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalrizo.bean.MessageRecent;
import com.dalrizo.bean.Renmai;
import com.dalrizo.util.Appconfig;
import com.dalrizo.util.CommUtil;
import com.dalrizo.yiku.R;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class InfoActivityTest extends ContactsTestCase {
    private JsonObject member;
    private InfoActivity card;
    private View view;

    @Before
    public void setUp() throws Exception {
        me = signIn();
        member = member("名片王小二");
        card = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("id", id(member))).setup().get();
        view = card.getWindow().getDecorView();
        // The card fills in after it is built, so every test starts only once tv_name shows the
        // member's name.
        waitUntil(() -> text(view, R.id.tv_name).equals("名片王小二"));
    }

    /**
     * Returns the resource id the follow button's drawable was created from, so fenta and yifen
     * can be told apart without comparing bitmaps.
     */
    private int followIcon() {
        return shadowOf(((ImageButton) card.findViewById(R.id.ibtn_add)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Looks up the member's Renmai row in the local database; it is null while the member is not
     * followed.
     */
    private Renmai stored() throws Exception {
        return CommUtil.onGetDb().selector(Renmai.class).where("user_id", "=", id(member)).findFirst();
    }

    @Test
    public void showsTheMemberAndFollowAndUnfollowFlipTheButtonAndTheStoredContact() throws Exception {
        assertEquals(id(member), text(view, R.id.tv_id));
        assertEquals(View.GONE, card.findViewById(R.id.ll_remark).getVisibility());
        assertEquals(R.drawable.fenta, followIcon());

        card.findViewById(R.id.ibtn_add).performClick();
        waitForToast("添加成功");
        assertEquals(View.VISIBLE, card.findViewById(R.id.ll_remark).getVisibility());
        assertEquals(R.drawable.yifen, followIcon());
        assertEquals("名片王小二", stored().getUser_name());
        // contacts(token) is the server's list of followed ids, which should hold exactly this
        // member.
        assertEquals(List.of(id(member)), contacts(me.getAccess_token()));

        // The same button unfollows, removing both the stored row and the server contact.
        card.findViewById(R.id.ibtn_add).performClick();
        waitForToast("删除成功");
        assertEquals(View.GONE, card.findViewById(R.id.ll_remark).getVisibility());
        assertEquals(R.drawable.fenta, followIcon());
        assertNull(stored());
        assertEquals(List.of(), contacts(me.getAccess_token()));
    }

    @Test
    public void postsShopChatAndCallActions() {
        ListView shop = card.findViewById(R.id.listview_shop);
        // Row 0 of listview_shop opens ShangJiActivity with the member's id. Row 1 with no shop
        // URL only shows a toast and starts nothing.
        shop.performItemClick(null, 0, 0);
        Intent posts = shadowOf(card).getNextStartedActivity();
        assertEquals(ShangJiActivity.class.getName(), posts.getComponent().getClassName());
        assertEquals(id(member), posts.getStringExtra("id"));
        shop.performItemClick(null, 1, 0);
        waitForToast("对方没有开通店铺");
        assertNull(shadowOf(card).getNextStartedActivity());
        // After the shop URL is set, a new card is built, because the first one read the profile
        // before the URL existed.
        server.setShopUrl(id(member), Appconfig.URL_SHOP_ROOT + "shop.php?id=" + id(member));
        InfoActivity withShop = Robolectric.buildActivity(InfoActivity.class, new Intent().putExtra("id", id(member))).setup().get();
        waitUntil(() -> text(withShop.getWindow().getDecorView(), R.id.tv_name).equals("名片王小二"));
        ((ListView) withShop.findViewById(R.id.listview_shop)).performItemClick(null, 1, 0);
        Intent page = shadowOf(withShop).getNextStartedActivity();
        assertEquals(Appconfig.URL_SHOP_ROOT + "shop.php?id=" + id(member), page.getStringExtra("url"));

        card.findViewById(R.id.btn_chart).performClick();
        Intent chat = shadowOf(card).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        // The chat's group id puts the member's id first, then "#" and my id.
        assertEquals(id(member) + "#" + me.getUser_id(),
                ((MessageRecent) chat.getSerializableExtra("messageRecent")).getGroupId());

        // The call button first asks for confirmation, so nothing starts until confirm() accepts.
        // CallActivity then gets the member's mobile_phone as its number.
        card.findViewById(R.id.btn_call).performClick();
        assertNull(shadowOf(card).getNextStartedActivity());
        confirm();
        Intent call = shadowOf(card).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(member.get("mobile_phone").getAsString(), call.getStringExtra("number"));
    }
}
