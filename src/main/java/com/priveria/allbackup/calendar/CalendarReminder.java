/*
 * Data holder for one reminder row of a calendar backup, with the reminders table URI.
 */
package com.priveria.allbackup.calendar;

import android.net.Uri;

/**
 * Holds one reminder. RecordSink rewrites eventId to the restored event's id before insert.
 */
public final class CalendarReminder {
    public static final Uri REMINDERS_URI = Uri.parse("content://com.android.calendar/reminders");
    public long id;
    public long eventId;
    public int method;
    public int minutes;
}
