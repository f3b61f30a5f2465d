/*
 * Tests the phone page of MainActivity. Before each test a call-log ContentProvider is registered
 * under CallLog.AUTHORITY, so the app's call-log queries read the rows that logCall inserts.
 * openPhonePage builds the main screen, switches to the phone tab and clears the activities
 * started during setup, so each getNextStartedActivity sees only what the test's own taps launch.
 * The tests cover the grouped log list, dial-pad formatting and deletion, both call buttons, and
 * refusal once the server reports a negative balance.
 */
package com.dalrizo.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalrizo.activity.CallActivity;
import com.dalrizo.yiku.AppTestCase;
import com.dalrizo.yiku.MainActivity;
import com.dalrizo.yiku.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Funds;

public class PhoneFragmentTest extends AppTestCase {

    /** The phone's call-log provider, test only: stores what is inserted and answers queries from it. */
    public static class CallLogProvider extends ContentProvider {
        /**
         * An in-memory database (create(null)), so the logged calls live only as long as this
         * provider instance.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // The column names match the CallLog.Calls constants that logCall fills, so the app's
            // projections and selections resolve against this table.
            db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY, number TEXT, name TEXT, type INTEGER,"
                    + " date INTEGER, duration INTEGER, new INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // The uri is ignored: every query reads the one calls table, with no grouping.
            return db.query("calls", projection, selection, args, null, null, sort);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Appends the new row id to the uri; db.insert returns -1 on failure, and that value
            // would be appended as it is.
            return ContentUris.withAppendedId(uri, db.insert("calls", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        /**
         * Deletes and updates are accepted but change nothing and report 0 rows.
         */
        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private String mobile;
    private MainActivity main;
    private View page;

    @Before
    public void setUp() throws Exception {
        // Must run before the activity is built so that the resolver finds this provider when the
        // page loads its log.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // Only the mobile number is kept, because Funds.callBalance identifies the account by it.
        mobile = signIn().getMobile_phone();
    }

    private static void logCall(String number, String name, int type, long date, int seconds) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.TYPE, type);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, seconds);
        // NEW=1 marks every logged call as not yet seen.
        v.put(CallLog.Calls.NEW, 1);
        RuntimeEnvironment.getApplication().getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    /** Opens the main screen and switches its first page to the phone view. */
    private void openPhonePage() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rbtn_02).performClick();
        // Waits until the phone page's views are inflated, since the tab switch may complete after
        // the click returns.
        waitUntil(() -> main.findViewById(R.id.ibtn_call_yiku) != null);
        page = main.findViewById(R.id.rl_dial).getRootView();
        // Without this, activities started while the screen set up would be returned first by
        // getNextStartedActivity.
        shadowOf(main).clearNextStartedActivities();
    }

    private void typeKeys(String keys) {
        GridView grid = main.findViewById(R.id.gridview);
        for (char k : keys.toCharArray()) {
            // Maps a key to its grid position: '1'–'9' go to 0–8, '0' to 10 and '#' to 11, so '5'
            // gives 4. Any other character yields a position the pad does not handle.
            int position = k == '0' ? 10 : k == '#' ? 11 : k - '1';
            // The view is null, so this relies on the grid's click handling using only the
            // position.
            grid.performItemClick(null, position, position);
        }
    }

    private String dialed() {
        return ((TextView) main.findViewById(R.id.tv_dial)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static int typeIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.iv_call_type)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void callLogListsOneRowPerNumberNewestFirstAndTapCallsBack() {
        long now = System.currentTimeMillis();
        logCall("13800130001", "王小明", CallLog.Calls.OUTGOING_TYPE, now - 7200000, 30);
        logCall("13912340002", null, CallLog.Calls.MISSED_TYPE, now - 3600000, 0);
        // 13800130001 is called twice, 2 hours and 1 minute ago; only the newer incoming call of
        // 125 s should represent it, which leaves 2 rows.
        logCall("13800130001", "王小明", CallLog.Calls.INCOMING_TYPE, now - 60000, 125);
        openPhonePage();

        ListView list = main.findViewById(R.id.listview);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, list);
        assertEquals("王小明", text(first, R.id.tv_name));
        // The head shows the name's last two characters, so 王小明 gives 小明.
        assertEquals("小明", text(first, R.id.tv_head));
        assertEquals("13800130001  北京", text(first, R.id.tv_tel));
        // 125 seconds is shown as 2 minutes 5 seconds.
        assertEquals("2分5秒", text(first, R.id.tv_time));
        // The expected date comes from the same timestamp in the same pattern and default time
        // zone, so the check holds wherever it runs.
        assertEquals(new java.text.SimpleDateFormat("MM-dd HH:mm").format(new java.util.Date(now - 60000)),
                text(first, R.id.tv_date));
        assertEquals(R.drawable.select_on, typeIcon(first));
        View second = adapter.getView(1, null, list);
        // A call with no cached name shows 未知号码, and its icon below is the one for a missed call.
        assertEquals("未知号码", text(second, R.id.tv_name));
        assertEquals("13912340002  上海", text(second, R.id.tv_tel));
        assertEquals(R.drawable.emoji_210, typeIcon(second));

        list.performItemClick(first, 0, 0);
        // A row tap first asks for confirmation in a SweetAlert dialog; only its confirm button
        // starts the call.
        ShadowDialog.getLatestDialog().findViewById(cn.pedant.SweetAlert.R.id.confirm_button).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        assertEquals("13800130001", call.getStringExtra("number"));
        assertEquals("王小明", call.getStringExtra("name"));
    }

    @Test
    public void dialPadTypesAMobileAndCallsThroughAppOrSystemDialer() {
        openPhonePage();
        main.findViewById(R.id.ibtn_call).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.rl_dial).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.bottom).getVisibility());

        typeKeys("13812345678");
        // The 11 digits are grouped 3-4-4 with dashes as they are typed.
        assertEquals("138-1234-5678", dialed());
        main.findViewById(R.id.ibtn_call_yiku).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(CallActivity.class.getName(), call.getComponent().getClassName());
        // The in-app call is handed the dashed text unchanged.
        assertEquals("138-1234-5678", call.getStringExtra("number"));

        main.findViewById(R.id.ibtn_call_phone).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:138-1234-5678", dial.getData().toString());
        // '#' is appended after the formatting, and the system dialer gets it in the tel: data
        // unchanged.
        typeKeys("#");
        main.findViewById(R.id.ibtn_call_phone).performClick();
        assertEquals("138-1234-5678#", shadowOf(main).getNextStartedActivity().getData().getSchemeSpecificPart());

        main.findViewById(R.id.ibtn_hide).performClick();
        assertEquals(View.GONE, main.findViewById(R.id.rl_dial).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.bottom).getVisibility());
    }

    @Test
    public void deleteDropsADashWithTheDigitAndLongPressClears() {
        openPhonePage();
        main.findViewById(R.id.ibtn_call).performClick();
        typeKeys("1381");
        // A dash goes in after the third digit once a fourth is typed; one delete removes the last
        // digit and the dash before it, so "138-1" becomes "138".
        assertEquals("138-1", dialed());
        main.findViewById(R.id.ibtn_delete).performClick();
        assertEquals("138", dialed());
        typeKeys("0");
        // A long press empties the field, including the '0' typed after the delete.
        main.findViewById(R.id.ibtn_delete).performLongClick();
        assertEquals("", dialed());
        typeKeys("020");
        // Three digits get no dash, as "138" showed above.
        assertEquals("020", dialed());
    }

    @Test
    public void negativeBalanceRefusesCalls() {
        // The server now reports a balance of -0.50 for this account.
        Funds.callBalance(server, mobile, "-0.50");
        logCall("13800130001", "王小明", CallLog.Calls.INCOMING_TYPE, System.currentTimeMillis(), 5);
        openPhonePage();
        main.findViewById(R.id.ibtn_call).performClick();
        typeKeys("13800130001");
        View yiku = main.findViewById(R.id.ibtn_call_yiku);
        // the balance reply lands some time after resume: until then calls still go out
        waitUntil(() -> {
            yiku.performClick();
            // Each pass clicks once more, and polling ends once the refusal toast has appeared.
            return "通话余额小于0".equals(ShadowToast.getTextOfLatestToast());
        });
        // Clicks made before the balance reply arrived may have started calls; clearing them
        // leaves the last check to see only the final click.
        shadowOf(main).clearNextStartedActivities();
        ListView list = main.findViewById(R.id.listview);
        // A log-row tap is refused the same way, with the toast and no confirmation dialog.
        list.performItemClick(null, 0, 0);
        assertEquals("通话余额小于0", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        yiku.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
