/*
 * Mutable holder for one event row, filled field by field from a backup file, with the content URI
 * of the events table.
 */
package com.priveria.allbackup.calendar;

import android.net.Uri;

/**
 * Holds one event. On restore RecordSink rewrites calendarId to the restored calendar's id, and
 * existing marks an event that was found on the device instead of inserted.
 */
public final class CalendarEvent {
    public static final Uri EVENTS_URI = Uri.parse("content://com.android.calendar/events");
    public long id;
    public long calendarId;
    public String title;
    public String description;
    public String eventLocation;
    public String eventTimezone;
    public String duration;
    public String exdate;
    public String exrule;
    public String rdate;
    public String rrule;
    public String organizer;
    /**
     * dtStart and dtEnd are parsed as long values from the dtstart and dtend attributes; a missing
     * one becomes 0.
     */
    public long dtStart;
    public long dtEnd;
    public int allDay;
    public int deleted;
    public int hasAlarm;
    public int eventStatus;
    public int selfAttendeeStatus;
    public int hasAttendeeData;
    public int accessLevel;
    public int availability;
    public boolean existing;
}
