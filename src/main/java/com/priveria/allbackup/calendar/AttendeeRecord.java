/*
 * Plain holder for one event attendee; RecordSink swaps its eventId for the restored event's id
 * and then passes it to CalendarBackup.insertAttendee.
 */
package com.priveria.allbackup.calendar;

import android.net.Uri;

public final class AttendeeRecord {
    public static final Uri ATTENDEES_URI = Uri.parse("content://com.android.calendar/attendees");
    public long eventId;
    public String name;
    public String email;
    public int relationship;
    public int type;
    public int status;
}
