package com.android.providers.telephony;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

/**
 * Stand-in for the device's SMS/MMS provider (authorities "sms" and "mms"), which belongs to the
 * phone, not to the app. An on-disk SQLite database holds the table "sms" with the columns the app
 * reads and writes, and the table "pdu" for MMS. content://sms and content://mms address all rows,
 * content://sms/ID and content://mms/ID one row. Queries run through SQLiteQueryBuilder as given,
 * so a projection that carries its own FROM and GROUP BY (SmsProvider.queryConversations) works as
 * on a device. An SMS inserted without thread_id joins the thread of its address, or a new one.
 * Registered by the start and by tests: Robolectric.setupContentProvider(SmsMmsProvider.class, "sms;mms").
 */
public class SmsMmsProvider extends ContentProvider {
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "mmssms.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER,"
                        + " address TEXT, date INTEGER, protocol INTEGER, read INTEGER DEFAULT 0,"
                        + " status INTEGER DEFAULT -1, type INTEGER, body TEXT, service_center TEXT,"
                        + " locked INTEGER DEFAULT 0)");
                db.execSQL("CREATE TABLE pdu (_id INTEGER PRIMARY KEY AUTOINCREMENT, sub TEXT)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        return "mms".equals(uri.getAuthority()) ? "pdu" : "sms";
    }

    private static boolean hasId(Uri uri) {
        return uri.getPathSegments().size() == 1 && uri.getLastPathSegment().matches("\\d+");
    }

    private static String where(Uri uri, String selection) {
        return hasId(uri) ? DatabaseUtils.concatenateWhere("_id=?", selection) : selection;
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!hasId(uri)) {
            return selectionArgs;
        }
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();
        builder.setTables(table(uri));
        return builder.query(helper.getReadableDatabase(), projection, where(uri, selection),
                whereArgs(uri, selectionArgs), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        ContentValues row = new ContentValues(values);
        if ("sms".equals(table(uri)) && row.get("thread_id") == null) {
            row.put("thread_id", threadIdFor(db, row.getAsString("address")));
        }
        long id = db.insert(table(uri), null, row);
        return id < 0 ? null : ContentUris.withAppendedId(Uri.parse("content://" + uri.getAuthority()), id);
    }

    private static long threadIdFor(SQLiteDatabase db, String address) {
        if (address != null) {
            Cursor c = db.query("sms", new String[]{"thread_id"}, "address=?", new String[]{address}, null, null, null, "1");
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        return DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(thread_id), 0) + 1 FROM sms", null);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().delete(table(uri), where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return helper.getWritableDatabase().update(table(uri), values, where(uri, selection), whereArgs(uri, selectionArgs));
    }

    @Override
    public String getType(Uri uri) {
        // Null here, while the device's provider names a MIME type for SMS URIs.
        return null;
    }
}
