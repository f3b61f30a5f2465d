/*
 * Tests the phone address book screen against contacts seeded through PhoneContacts. It covers
 * pinyin section headers with a trailing "#" section, each number's location, invite buttons only
 * for numbers without an account, SMS invites, call confirmation, deletion of ticked contacts from
 * the phone, and the search screen. Each test starts from the same five contacts and a signed-in
 * user, and only one of those contacts has an account.
 */
package com.dalrizo.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.telephony.SmsManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.dalrizo.util.Appconfig;
import com.dalrizo.yiku.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.List;

public class AddressbookActivityTest extends ContactsTestCase {
    private String member;
    private AddressbookActivity book;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        PhoneContacts.install();
        signIn();
        member = newMobile();
        newAccount(member, "123456");
        // Only this number was registered, via newAccount above, so its row has no invite button.
        PhoneContacts.add("王五", member);
        PhoneContacts.add("1号店", "18600001234");
        // Spaces are stripped in the list, which shows this number as 13800135791.
        PhoneContacts.add("张三", "138 0013 5791");
        PhoneContacts.add("李四", "13912345678", "010-12345678");
        // A contact with only a landline gets no row: the list holds four names, not five.
        PhoneContacts.add("赵六", "010-87654321");
        book = Robolectric.buildActivity(AddressbookActivity.class).setup().get();
        list = book.findViewById(R.id.phlistview);
        // Waits until the membership lookup has shown the first row's invite button (visibility 0
        // is VISIBLE).
        waitUntil(() -> list.getAdapter() != null && row(list, 0).findViewById(R.id.ibtn_invite).getVisibility() == 0);
    }

    @Test
    public void mobileContactsShowInPinyinSectionsWithLocationAndInviteForNonMembers() {
        // Ordered by pinyin initial, with the name that starts with a digit placed last under "#".
        assertEquals(List.of("李四", "王五", "张三", "1号店"), names(list));
        String[] headers = {"L", "W", "Z", "#"};
        for (int i = 0; i < 4; i++) {
            assertEquals(headers[i], text(row(list, i), R.id.friends_item_header_text));
            assertEquals(i == 1 ? View.GONE : View.VISIBLE, row(list, i).findViewById(R.id.ibtn_invite).getVisibility());
        }
        assertEquals("13912345678  上海", text(row(list, 0), R.id.tv_tel));
        assertEquals("13800135791  北京", text(row(list, 2), R.id.tv_tel));
        assertEquals("18600001234  广东广州", text(row(list, 3), R.id.tv_tel));
        View blade = book.findViewById(R.id.bladeview);
        // The touch y is 25.5/27 of the blade's height, a point the assertion below expects to
        // select the Z section.
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, blade.getHeight() * 25.5f / 27, 0));
        assertEquals(2, list.getSelectedItemPosition()); // Z
    }

    @Test
    public void inviteSendsTheRegisterLinkBySmsAndCallAsksThenOpensTheCallScreen() {
        row(list, 0).findViewById(R.id.ibtn_invite).performClick();
        // Accepts the confirmation dialog that the invite opens.
        confirm();
        SmsManager sms = SmsManager.getDefault();
        // The invite goes to the contact's mobile number, not the landline.
        assertEquals("13912345678", shadowOf(sms).getLastSentTextMessageParams().getDestinationAddress());
        assertEquals("邀请您到一酷平台上注册后和我联系:" + Appconfig.URL_SHOP_REGISTER + Appconfig.loginInfo.getUser_id(),
                shadowOf(sms).getLastSentTextMessageParams().getText());
        row(list, 2).findViewById(R.id.rr_call).performClick();
        confirm();
        Intent call = shadowOf(book).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13800135791", call.getStringExtra("number"));
        assertEquals("张三", call.getStringExtra("name"));
    }

    @Test
    public void tickedContactsAreDeletedFromThePhoneAfterConfirmingAndTheSectionsFollow() throws Exception {
        book.findViewById(R.id.tv_edit).performClick();
        row(list, 0).findViewById(R.id.rbtn_select).performClick();
        row(list, 3).findViewById(R.id.rbtn_select).performClick();
        book.findViewById(R.id.ibtn_delete).performClick();
        confirm();
        // The worker deletes while the list is shown: a layout pass (one pixel taller) meets only rows it was told of.
        long end = System.currentTimeMillis() + 15000;
        // Polls the raw contact count with its own 15 s limit, because the deletion runs on a
        // worker thread.
        while (PhoneContacts.rawContacts() != 4) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        Thread.sleep(200);
        list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom() + 1);
        waitUntil(() -> !book.getFragmentManager().executePendingTransactions() && book.getFragmentManager().findFragmentByTag("") == null);
        assertEquals(List.of("王五 " + member, "张三 138 0013 5791", "李四 010-12345678", "赵六 010-87654321"),
                PhoneContacts.phones());
        assertEquals(4, PhoneContacts.rawContacts()); // 李四 keeps his landline, 1号店 is gone
        // The list shows mobile numbers only, so the remaining landline-only entries do not
        // appear.
        assertEquals(List.of("王五", "张三"), names(list));
        book.findViewById(R.id.tv_edit).performClick();
        assertEquals("W", text(row(list, 0), R.id.friends_item_header_text));
        assertEquals("Z", text(row(list, 1), R.id.friends_item_header_text));
        View blade = book.findViewById(R.id.bladeview);
        blade.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, blade.getHeight() * 25.5f / 27, 0));
        // The section index now maps Z to position 1, since only two rows remain.
        assertEquals(1, list.getSelectedItemPosition()); // Z
    }

    @Test
    public void searchScreenFindsAContactByName() {
        book.findViewById(R.id.ibtn_search).performClick();
        SearchAddressBookActivity search = Robolectric.buildActivity(SearchAddressBookActivity.class,
                shadowOf(book).getNextStartedActivity()).setup().get();
        ListView found = search.findViewById(R.id.listview);
        ((EditText) search.findViewById(R.id.et_search)).setText("张");
        // Polls until the text filter leaves one row.
        waitUntil(() -> found.getAdapter().getCount() == 1);
        assertEquals(List.of("张三"), names(found));
        assertEquals(View.VISIBLE, row(found, 0).findViewById(R.id.ibtn_invite).getVisibility());
    }
}
