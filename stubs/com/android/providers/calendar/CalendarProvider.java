/*
 * Stand-in for the device's calendar provider (authority "com.android.calendar"), which belongs
 * to the phone, not to this app. A small SQLite-backed provider holding the calendars, events,
 * attendees, reminders and calendar_alerts tables with just the columns the app reads and writes.
 * The sync-adapter query parameters (caller_is_syncadapter, account_name, account_type) are
 * accepted; deleting an event removes it and, as on a device, its attendees, reminders and
 * alerts. The app's start and the tests register it with
 * Robolectric.setupContentProvider(CalendarProvider.class, "com.android.calendar").
 */
package com.android.providers.calendar;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.Arrays;
import java.util.List;

public class CalendarProvider extends ContentProvider {
    private static final List<String> TABLES =
            Arrays.asList("calendars", "events", "attendees", "reminders", "calendar_alerts");
    private SQLiteOpenHelper helper;

    @Override
    public boolean onCreate() {
        helper = new SQLiteOpenHelper(getContext(), "calendar.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                String id = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
                db.execSQL("CREATE TABLE calendars (" + id + "account_name TEXT, account_type TEXT, name TEXT,"
                        + " calendar_displayName TEXT, ownerAccount TEXT, calendar_color INTEGER,"
                        + " calendar_access_level INTEGER, calendar_timezone TEXT, sync_events INTEGER)");
                db.execSQL("CREATE TABLE events (" + id + "calendar_id INTEGER, title TEXT, description TEXT,"
                        + " eventLocation TEXT, eventTimezone TEXT, allDay INTEGER, dtstart INTEGER, dtend INTEGER,"
                        + " duration TEXT, deleted INTEGER, exdate TEXT, exrule TEXT, rdate TEXT, rrule TEXT,"
                        + " hasAlarm INTEGER, eventStatus INTEGER, selfAttendeeStatus INTEGER, organizer TEXT,"
                        + " hasAttendeeData INTEGER, accessLevel INTEGER, availability INTEGER)");
                db.execSQL("CREATE TABLE attendees (" + id + "event_id INTEGER, attendeeName TEXT, attendeeEmail TEXT,"
                        + " attendeeRelationship INTEGER, attendeeType INTEGER, attendeeStatus INTEGER)");
                db.execSQL("CREATE TABLE reminders (" + id + "event_id INTEGER, method INTEGER, minutes INTEGER)");
                db.execSQL("CREATE TABLE calendar_alerts (" + id + "event_id INTEGER, begin INTEGER, end INTEGER,"
                        + " alarmTime INTEGER, notifyTime INTEGER, state INTEGER, minutes INTEGER)");
                db.execSQL("CREATE TRIGGER events_cleanup DELETE ON events BEGIN"
                        + " DELETE FROM attendees WHERE event_id=old._id;"
                        + " DELETE FROM reminders WHERE event_id=old._id;"
                        + " DELETE FROM calendar_alerts WHERE event_id=old._id; END");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    private static String table(Uri uri) {
        // Only the first path segment counts, so an item URI such as events/5 acts on the whole
        // table under the caller's selection. The device's provider limits such a URI to that row.
        String table = uri.getPathSegments().isEmpty() ? null : uri.getPathSegments().get(0);
        if (!TABLES.contains(table)) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return table;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        return helper.getReadableDatabase().query(table(uri), projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        // Rows go in without checks, whereas the device's provider rejects, with
        // IllegalArgumentException, an event that lacks calendar_id, dtstart or eventTimezone, or
        // that has neither dtend nor duration.
        long id = helper.getWritableDatabase().insert(table, null, values);
        return id < 0 ? null : Uri.parse("content://com.android.calendar/" + table + "/" + id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return helper.getWritableDatabase().delete(table(uri), selection, args);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return helper.getWritableDatabase().update(table(uri), values, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        // The type is always null here, whereas the device's provider returns MIME types for its
        // calendar and event URIs.
        return null;
    }
}
