/*
 * Stand-in for the device's call log provider (authority "call_log", CallLog.Calls.CONTENT_URI),
 * which belongs to the phone, not to this app. A small SQLite-backed provider holding the calls
 * table with just the columns the app reads and writes. The app's start and the tests register it
 * with Robolectric.setupContentProvider(CallLogProvider.class, "call_log").
 */
package com.android.providers.calllog;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class CallLogProvider extends ContentProvider {
    private static final Uri CALLS = Uri.parse("content://call_log/calls");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calllog.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, name TEXT,"
                        + " type INTEGER, new INTEGER, duration INTEGER, date INTEGER)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // Any URI under the authority reads the whole calls table with only the caller's
        // selection. The device's provider matches the URI, applies an item id, and throws
        // IllegalArgumentException for an unknown one.
        return helper.getReadableDatabase().query("calls", projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert("calls", null, values);
        return id < 0 ? null : ContentUris.withAppendedId(CALLS, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return helper.getWritableDatabase().delete("calls", selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return helper.getWritableDatabase().update("calls", values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/calls";
    }
}
