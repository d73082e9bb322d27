// Stand-in for the device's contacts provider (authority com.android.contacts), which belongs to the
// device and not to the app. A small SQLite database holds contacts, raw_contacts and data; each raw
// contact inserted (alone or through applyBatch) becomes one contact, whose display_name and
// has_phone_number follow its data rows. Registered by the start and by tests with
// Robolectric.setupContentProvider(DeviceContactsProvider.class, "com.android.contacts").
package com.android.providers.contacts;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DeviceContactsProvider extends ContentProvider {
    private static final String AUTHORITY = ContactsContract.AUTHORITY;
    private static final String NAME = "vnd.android.cursor.item/name";
    private static final String PHONE = "vnd.android.cursor.item/phone_v2";
    private static final String EMAIL = "vnd.android.cursor.item/email_v2";
    private static final String ORGANIZATION = "vnd.android.cursor.item/organization";

    private static final int CONTACTS = 1, RAW = 2, DATA = 3, PHONES = 4;
    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        MATCHER.addURI(AUTHORITY, "contacts", CONTACTS);
        MATCHER.addURI(AUTHORITY, "raw_contacts", RAW);
        MATCHER.addURI(AUTHORITY, "data", DATA);
        MATCHER.addURI(AUTHORITY, "data/phones", PHONES);
    }

    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    /** Table or view, the row filter that a URI stands for, and the filter's argument (null for none). */
    private static String[] target(Uri uri) {
        // Only these four collection paths match; item URIs such as contacts/5, which the device's
        // provider accepts, throw here.
        switch (MATCHER.match(uri)) {
            case CONTACTS: return new String[] {"contacts", null, null};
            case RAW: return new String[] {"raw_contacts", null, null};
            case DATA: return new String[] {"view_data", null, null};
            case PHONES: return new String[] {"view_data", "mimetype=?", PHONE};
            default: throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    /** The URI's filter and the caller's selection, both applying. */
    private static String where(String[] t, String selection) {
        if (TextUtils.isEmpty(selection)) return t[1] == null ? "1" : t[1];
        return t[1] == null ? selection : "(" + t[1] + ") AND (" + selection + ")";
    }

    private static String[] args(String[] t, String[] selectionArgs) {
        List<String> args = new ArrayList<String>();
        if (t[2] != null) args.add(t[2]);
        if (selectionArgs != null) args.addAll(Arrays.asList(selectionArgs));
        return args.toArray(new String[args.size()]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        Cursor c = helper.getReadableDatabase().query(t[0], projection, where(t, selection), args(t, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues v = values == null ? new ContentValues() : new ContentValues(values);
        long id;
        int match = MATCHER.match(uri);
        if (match == RAW) {
            v.remove("contact_id");
            db.beginTransaction();
            try {
                id = db.insertOrThrow("raw_contacts", "account_name", v);
                // Every raw contact gets a contact of its own, whereas the device's provider joins
                // raw contacts that look like the same person into one contact.
                long contactId = db.insertOrThrow("contacts", "display_name", new ContentValues());
                ContentValues link = new ContentValues();
                link.put("contact_id", contactId);
                db.update("raw_contacts", link, "_id=?", new String[] {String.valueOf(id)});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
            uri = ContactsContract.RawContacts.CONTENT_URI;
        } else if (match == DATA) {
            fillDisplayName(v);
            id = db.insertOrThrow("data", null, v);
            refreshContacts(db, v.getAsString("raw_contact_id"));
            uri = ContactsContract.Data.CONTENT_URI;
        } else {
            throw new IllegalArgumentException("Cannot insert into " + uri);
        }
        notifyChange();
        return ContentUris.withAppendedId(uri, id);
    }

    /** A name row given only in parts gets its display name (data1) composed from them. */
    private static void fillDisplayName(ContentValues v) {
        if (!NAME.equals(v.getAsString("mimetype")) || !TextUtils.isEmpty(v.getAsString("data1"))) return;
        StringBuilder sb = new StringBuilder();
        for (String key : new String[] {"data4", "data2", "data5", "data3", "data6"}) {
            String part = v.getAsString(key);
            if (!TextUtils.isEmpty(part)) sb.append(sb.length() > 0 ? " " : "").append(part);
        }
        if (sb.length() > 0) v.put("data1", sb.toString());
    }

    /** Recomputes display_name and has_phone_number of the raw contact's contact, or of all for null. */
    private static void refreshContacts(SQLiteDatabase db, String rawContactId) {
        String rows = "FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id WHERE r.contact_id=contacts._id";
        List<String> args = new ArrayList<String>(Arrays.asList(PHONE, NAME, ORGANIZATION, EMAIL, PHONE, NAME, ORGANIZATION, EMAIL));
        if (rawContactId != null) args.add(rawContactId);
        // The display name is taken from a name row first, then organization, then email, then
        // phone. The device's provider ranks phone above email, so a contact with only those two
        // is named differently here.
        db.execSQL("UPDATE contacts SET has_phone_number=EXISTS(SELECT 1 " + rows + " AND d.mimetype=?),"
                + " display_name=(SELECT d.data1 " + rows + " AND d.data1 IS NOT NULL AND d.mimetype IN (?,?,?,?)"
                + " ORDER BY CASE d.mimetype WHEN ? THEN 0 WHEN ? THEN 1 WHEN ? THEN 2 ELSE 3 END LIMIT 1)"
                + (rawContactId == null ? "" : " WHERE _id IN (SELECT contact_id FROM raw_contacts WHERE _id=?)"),
                args.toArray());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Updates always throw here, whereas the device's provider updates contact, raw contact
        // and data rows.
        throw new UnsupportedOperationException("The app updates no contact rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = target(uri);
        SQLiteDatabase db = helper.getWritableDatabase();
        String where = where(t, selection);
        String[] args = args(t, selectionArgs);
        int n;
        db.beginTransaction();
        try {
            if (t[0].equals("contacts")) {
                String in = "(SELECT _id FROM contacts WHERE " + where + ")";
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE contact_id IN " + in + ")", args);
                db.delete("raw_contacts", "contact_id IN " + in, args);
                n = db.delete("contacts", where, args);
            } else if (t[0].equals("raw_contacts")) {
                db.delete("data", "raw_contact_id IN (SELECT _id FROM raw_contacts WHERE " + where + ")", args);
                n = db.delete("raw_contacts", where, args);
                db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
            } else {
                n = db.delete("data", "_id IN (SELECT _id FROM view_data WHERE " + where + ")", args);
                refreshContacts(db, null);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange();
        return n;
    }

    private void notifyChange() {
        getContext().getContentResolver().notifyChange(ContactsContract.AUTHORITY_URI, null);
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
            case CONTACTS: return ContactsContract.Contacts.CONTENT_TYPE;
            case RAW: return ContactsContract.RawContacts.CONTENT_TYPE;
            case PHONES: return ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE;
            default: return ContactsContract.Data.CONTENT_TYPE;
        }
    }

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, "contacts2.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT,"
                    + " has_phone_number INTEGER NOT NULL DEFAULT 0)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER,"
                    + " account_name TEXT, account_type TEXT)");
            StringBuilder data = new StringBuilder("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + " raw_contact_id INTEGER NOT NULL, mimetype TEXT NOT NULL");
            for (int i = 1; i <= 10; i++) data.append(", data").append(i).append(" TEXT");
            db.execSQL(data.append(")").toString());
            db.execSQL("CREATE VIEW view_data AS SELECT d.*, r.contact_id AS contact_id, r.account_name AS account_name,"
                    + " r.account_type AS account_type, c.display_name AS display_name,"
                    + " c.has_phone_number AS has_phone_number FROM data d JOIN raw_contacts r ON d.raw_contact_id=r._id"
                    + " JOIN contacts c ON r.contact_id=c._id");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
