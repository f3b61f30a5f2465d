/*
 * Tests the chat list adapter by binding messages into one row view reused across positions, as a
 * ListView recycles rows, and then reading that row's widgets.
 */
package com.dalrizo.adapter;

import static org.junit.Assert.assertEquals;

import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.bean.ImMessageAll;

import org.junit.Test;
import org.junit.runner.RunWith;
import com.dalrizo.yiku.AppTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import com.dalrizo.yiku.R;

@RunWith(AppTestRunner.class)
public class ChatMsgViewAdapterTest {

    /**
     * Every message gets the same sender name and voicedir value, so only type and content differ
     * between rows.
     */
    private static ImMessageAll own(String type, String content) {
        ImMessageAll m = new ImMessageAll();
        m.setType(type);
        m.setContent(content);
        m.setUserName("张三");
        m.setVoicedir("1.jpg");
        return m;
    }

    @Test
    public void aRecycledTextOrVoiceRowHidesThePictureAndFacesBecomeImages() {
        ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(
                own("image", "http://127.0.0.1/p.jpg"), own("text", "好[微笑]"), own("image", "x"), own("voice", "a.aac")));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());
        // The image row shows the picture view, and reusing the same row for text must hide it
        // again.
        View row = adapter.getView(0, null, parent);
        assertEquals(View.VISIBLE, row.findViewById(R.id.iv_image).getVisibility());
        adapter.getView(1, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.iv_image).getVisibility());
        Spanned text = (Spanned) ((TextView) row.findViewById(R.id.tv_chatcontent)).getText();
        // The face token after 好 becomes exactly one ImageSpan, starting at index 1, just past
        // that character.
        assertEquals(1, text.getSpans(0, text.length(), ImageSpan.class).length);
        assertEquals(1, text.getSpanStart(text.getSpans(0, text.length(), ImageSpan.class)[0]));
        adapter.getView(2, row, parent);
        // Binding an image row and then a voice row into the same view ends with the picture
        // hidden.
        adapter.getView(3, row, parent);
        assertEquals(View.GONE, row.findViewById(R.id.iv_image).getVisibility());
    }

    @Test
    public void aShareWithoutPictureShowsItsTitle() {
        ChatMsgViewAdapter adapter = new ChatMsgViewAdapter(RuntimeEnvironment.getApplication(),
                Arrays.asList(own("share", "好店'http://127.0.0.1/shop'")));
        View row = adapter.getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        // For a share whose content is a title followed by a quoted link, the row shows only the
        // title.
        assertEquals("好店", ((TextView) row.findViewById(R.id.tv_chatcontent)).getText().toString());
    }
}
