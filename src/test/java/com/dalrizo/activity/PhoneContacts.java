/*
 * Stands in for the phone's contacts provider with an in-memory SQLite database holding two
 * tables, raw_contacts and data. install() registers it under the contacts authority, so app code
 * and the static helpers reach the same rows through the application's ContentResolver. table()
 * picks the SQL source from the first path segment, and a URI with more than one segment
 * (data/phones) reads the PHONES subquery. Updates change nothing.
 */
package com.dalrizo.activity;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts provider, test only: raw contacts with their name and phone data rows, as a phone holds
 * them. It stores what is inserted and answers the phone-number view (data/phones) from those rows.
 */
public class PhoneContacts extends ContentProvider {
    /**
     * Used as the table name in db.query. Each phone data row is paired with the name held in
     * data1 of its raw contact's name row, giving the columns _id, raw_contact_id, data1 (the
     * number) and display_name.
     */
    private static final String PHONES = "(SELECT d._id AS _id, d.raw_contact_id AS raw_contact_id, d.data1 AS data1,"
            + " (SELECT n.data1 FROM data n WHERE n.raw_contact_id = d.raw_contact_id AND n.mimetype = '"
            + StructuredName.CONTENT_ITEM_TYPE + "') AS display_name FROM data d WHERE d.mimetype = '"
            + Phone.CONTENT_ITEM_TYPE + "')";
    /**
     * Created in onCreate, so it exists only after the provider has been set up by install().
     */
    private SQLiteDatabase db;

    static void install() {
        Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    }

    static ContentResolver resolver() {
        return RuntimeEnvironment.getApplication().getContentResolver();
    }

    /** Saves a contact as the phone's contacts app does: a raw contact, its name row and one row per number. */
    static void add(String name, String... numbers) {
        // An empty ContentValues is allowed because insert passes account_name as the null-column
        // hack; the new row id is read back from the returned URI.
        long raw = ContentUris.parseId(resolver().insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues v = new ContentValues();
        v.put(StructuredName.RAW_CONTACT_ID, raw);
        v.put(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        v.put(StructuredName.DISPLAY_NAME, name);
        resolver().insert(ContactsContract.Data.CONTENT_URI, v);
        // v is reused: RAW_CONTACT_ID carries over, MIMETYPE is overwritten, and the name in data1
        // is replaced by the number, because both keys map to data1. For example, add("A", "1",
        // "2") leaves one name row and two phone rows.
        for (String number : numbers) {
            v.put(Phone.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
            v.put(Phone.NUMBER, number);
            resolver().insert(ContactsContract.Data.CONTENT_URI, v);
        }
    }

    /** "name number" of every phone row the phone holds. */
    static List<String> phones() {
        List<String> l = new ArrayList<>();
        // Phone.CONTENT_URI resolves to the PHONES subquery, and sorting by _id returns rows in
        // insertion order.
        try (Cursor c = resolver().query(Phone.CONTENT_URI, new String[]{Phone.DISPLAY_NAME, Phone.NUMBER}, null, null,
                Phone._ID)) {
            while (c.moveToNext()) {
                l.add(c.getString(0) + " " + c.getString(1));
            }
        }
        return l;
    }

    static int rawContacts() {
        // Counts raw contacts with no filter.
        return resolver().query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null).getCount();
    }

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database, so all rows vanish with the provider instance.
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, mimetype TEXT,"
                + " data1 TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        // "raw_contacts" maps to raw_contacts, a one-segment "data" maps to data, and
        // "data/phones" maps to PHONES; any other one-segment path also maps to data.
        return path.get(0).equals("raw_contacts") ? "raw_contacts" : path.size() > 1 ? PHONES : "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        // Selection, arguments and sort order go to SQLite unchanged.
        return db.query(table(uri), projection, selection, args, null, null, sort);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // The null-column hack matches the target table, so an empty ContentValues still inserts
        // one row; the result is the request URI with the new row id appended.
        return ContentUris.withAppendedId(uri, db.insert(table(uri),
                table(uri).equals("data") ? "data1" : "account_name", values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int n = db.delete(table(uri), selection, args);
        // Deleting a raw contact also drops every data row pointing at a missing raw contact.
        db.execSQL("DELETE FROM data WHERE raw_contact_id NOT IN (SELECT _id FROM raw_contacts)"); // data goes with its contact
        return n;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // No rows are ever changed, and the count reported is zero.
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
