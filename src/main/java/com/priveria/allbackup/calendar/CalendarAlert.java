/*
 * Plain data holder for one calendar alert row, with the content URI of the alerts table.
 */
package com.priveria.allbackup.calendar;

import android.net.Uri;

/**
 * Holds one calendar alert. RecordSink rewrites eventId to the restored event's id before insert.
 */
public final class CalendarAlert {
    public static final Uri ALERTS_URI = Uri.parse("content://com.android.calendar/calendar_alerts");
    public long id;
    public long eventId;
    public long begin;
    public long end;
    public long alarmTime;
    public long notifyTime;
    public int state;
    public int minutes;
}
