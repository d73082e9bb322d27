/*
 * Holds one calendar row. During a restore, RecordSink passes it to insertOrFindCalendar and maps
 * its id to the returned one.
 */
package com.priveria.allbackup.calendar;

import android.net.Uri;

public final class CalendarRecord {
    public static final Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");
    public int accessLevel;
    public int color;
    public long id;
    public String name;
    public String displayName;
    public String accountName;
    public String accountType;
    public String ownerAccount;
    /**
     * These four fields start with defaults that stay unless other code assigns them.
     */
    public int visible = 1;
    public int syncEvents = 1;
    public int ownerAccessLevel = 700;
    public String timeZone = "Asia/Hong_Kong";
}
