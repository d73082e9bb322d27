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

    private static void check(Uri uri) {
        // Only the exact path /bookmarks passes, so an item URI such as bookmarks/5 throws here,
        // while the stock browser's provider accepts it.
        if (!"/bookmarks".equals(uri.getPath()))
            throw new IllegalArgumentException("Unknown URI " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor c = helper.getReadableDatabase().query("bookmarks", projection, selection, selectionArgs, null, null, sortOrder);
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
        // Updates always throw here, whereas the stock browser's provider updates bookmark rows.
        throw new UnsupportedOperationException("The app updates no bookmark rows");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int n = helper.getWritableDatabase().delete("bookmarks", selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        return "vnd.android.cursor.dir/bookmark";
    }
}
