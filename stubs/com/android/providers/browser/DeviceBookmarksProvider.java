// Stand-in for the device's bookmark providers of the stock browser (authority browser) and of
// Chrome (authority com.android.chrome.browser), which belong to the device and not to the app.
// Each registered authority keeps its own SQLite table "bookmarks" (title, url, folder, visits,
// date, created, favicon, thumbnail, bookmark). Registered by the start and by tests with
// Robolectric.setupContentProvider(DeviceBookmarksProvider.class, "browser") and again with
// "com.android.chrome.browser".
package com.android.providers.browser;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

public class DeviceBookmarksProvider extends ContentProvider {
    private String authority;
    private SQLiteOpenHelper helper;

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        authority = info.authority;
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), authority + "-bookmarks.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL("CREATE TABLE bookmarks (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, url TEXT,"
                        + " folder TEXT, visits INTEGER NOT NULL DEFAULT 0, date INTEGER, created INTEGER,"
                        + " favicon BLOB, thumbnail BLOB, bookmark INTEGER NOT NULL DEFAULT 0)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** The caller's selection, limited to one row for .../bookmarks/ID. */
    private static String where(Uri uri, String selection) {
        check(uri);
        if (uri.getPathSegments().size() == 1) return selection;
        return selection == null || selection.length() == 0 ? "_id=?" : "_id=? AND (" + selection + ")";
    }

    /** The caller's arguments, after the row id of .../bookmarks/ID. */
    private static String[] args(Uri uri, String[] selectionArgs) {
        if (uri.getPathSegments().size() == 1) return selectionArgs;
        String[] args = new String[selectionArgs == null ? 1 : selectionArgs.length + 1];
        args[0] = uri.getLastPathSegment();
        if (selectionArgs != null) System.arraycopy(selectionArgs, 0, args, 1, selectionArgs.length);
        return args;
    }

    private static void check(Uri uri) {
        if (uri.getPathSegments().isEmpty() || !"bookmarks".equals(uri.getPathSegments().get(0)) || uri.getPathSegments().size() > 2)
            throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = helper.getReadableDatabase().query("bookmarks", projection, where(uri, selection), args(uri, selectionArgs), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        long id = helper.getWritableDatabase().insertOrThrow("bookmarks", null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().update("bookmarks", values, where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = helper.getWritableDatabase().delete("bookmarks", where(uri, selection), args(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        return uri.getPathSegments().size() == 1 ? "vnd.android.cursor.dir/bookmark" : "vnd.android.cursor.item/bookmark";
    }
}
