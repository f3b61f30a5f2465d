/*
 * Tests CommentActivity, which lists the comments on one business post and sends new ones. Setup
 * goes through the API: this account posts, a second account comments with act 1, and this account
 * replies with act 2 plus the comment's id. The first test checks that the reply is nested under
 * its comment, that an empty send is refused, and that a real send closes the screen. The second
 * test checks that a recycled row resets the avatar placeholder.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.bean.LoginInfo;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class CommentActivityTest extends AppTestCase {

    @Test
    public void showsCommentsWithRepliesRefusesEmptyAndSends() throws Exception {
        LoginInfo me = signIn();
        String token = me.getAccess_token();
        // The id of the new post is read from data.id and is handed to the activity as its "id"
        // extra.
        String post = api("businessAdd", token, "type_id", "3", "region", "31", "industry", "2", "content", "找合伙人")
                .getAsJsonObject("data").get("id").getAsString();
        String other = newAccount(newMobile(), "123456").get("access_token").getAsString();
        // act 1 is a top-level comment; the reply below uses act 2 together with this comment_id.
        String cid = api("businessComment", other, "business_id", post, "act", "1", "content", "有兴趣")
                .getAsJsonObject("data").get("comment_id").getAsString();
        JsonObject reply = api("businessComment", token, "business_id", post, "act", "2", "comment_id", cid,
                "content", "请私聊").getAsJsonObject("data");

        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", post))
                .setup().get();
        ListView list = a.findViewById(R.id.listview);
        // The adapter is only set once the comments have loaded, so the test polls for it first.
        waitUntil(() -> list.getAdapter() != null);
        // One row, because the reply is shown inside its comment's row rather than as a row of its
        // own.
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("有兴趣", ((TextView) row.findViewById(R.id.tv_content)).getText().toString());
        ViewGroup replies = row.findViewById(R.id.ll_reply);
        assertEquals(View.VISIBLE, replies.getVisibility());
        // A reply line is the replier's user_name, then a full-width colon, then the reply text.
        assertEquals(reply.get("user_name").getAsString() + "：请私聊",
                ((TextView) replies.getChildAt(0)).getText().toString());

        a.findViewById(R.id.btn_send).performClick();
        // The empty send only shows a toast; the later count of 2 confirms that nothing was
        // posted.
        assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.et_sendmessage)).setText("我也想加入");
        a.findViewById(R.id.btn_send).performClick();
        waitForToast("评论成功");
        assertTrue(a.isFinishing());
        JsonArray now = api("businessCommentListAn", null, "business_id", post).getAsJsonArray("data");
        assertEquals(2, now.size());
        // Index 0 is the comment just sent, so the list returns the newest first.
        assertEquals("我也想加入", now.get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void aRecycledRowShowsThePlaceholderOfANamelessCommenterWithoutAvatar() throws Exception {
        String post = api("businessAdd", signIn().getAccess_token(), "type_id", "3", "region", "31", "industry", "2",
                "content", "找合伙人").getAsJsonObject("data").get("id").getAsString();
        for (String name : new String[]{"", "张三"}) { // listed newest first
            String token = newAccount(newMobile(), "123456").get("access_token").getAsString();
            api("updateUserInfo", token, "user_name", name);
            api("businessComment", token, "business_id", post, "act", "1", "content", "有兴趣");
        }
        CommentActivity a = Robolectric.buildActivity(CommentActivity.class, new Intent().putExtra("id", post))
                .setup().get();
        ListView list = a.findViewById(R.id.listview);
        waitUntil(() -> list.getAdapter() != null);
        // Passing null builds a fresh row; the second getView call hands this same row back as
        // convertView to mimic recycling.
        View row = list.getAdapter().getView(0, null, list);
        TextView head = row.findViewById(R.id.tv_head);
        assertEquals("张三", head.getText().toString());
        head.setVisibility(View.GONE); // as when 张三's avatar has loaded
        list.getAdapter().getView(1, row, list);
        // Row 1 belongs to the nameless commenter: the recycled view's placeholder text must be
        // cleared and made visible again.
        assertEquals("", head.getText().toString());
        assertEquals(View.VISIBLE, head.getVisibility());
    }
}
