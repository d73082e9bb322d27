/*
 * Backs up the device calendar to an XML file and writes backed-up records back through the
 * Android calendar content provider. The get methods read calendars, events, attendees, alerts and
 * reminders into record objects. The toXml methods turn each record into one self-closing XML
 * element, and backupCalendarsToXml strings these elements together under an allCalendars root in
 * a new backup file. For restore, parseCalendarXml runs the file through a SAX handler that
 * reports to a callback, and the insert methods write records back; insertOrFindCalendar and
 * insertOrFindEvent reuse a matching row instead of adding a duplicate. All methods are static,
 * and the class keeps no mutable state.
 */
package com.priveria.allbackup.calendar;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Xml;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

public final class CalendarBackup {

    /**
     * Root authority URI of the calendar provider. The queries below use the EVENTS_URI,
     * CALENDARS_URI, REMINDERS_URI, ATTENDEES_URI and ALERTS_URI constants of the record classes
     * instead.
     */
    public static final Uri calendarProviderUri = Uri.parse("content://com.android.calendar");

    /**
     * Reads the backup text line by line, looking for the root tag that backupCalendarsToXml
     * writes, and returns the number in its count attribute. That method sets the attribute to the
     * number of events, not the number of calendars. The scan stops at the first matching line, so
     * the rest of a large file is not read. Returns 0 when no line starts with the tag or when
     * reading fails.
     */
    public static int readXmlCalendarCount(Context context, DocumentFile file) {
        int count = 0;
        InputStream inputStream;
        BufferedReader r;
        try {
            Uri uri = file.getUri();
            inputStream = context.getContentResolver().openInputStream(uri);
            r = new BufferedReader(new InputStreamReader(inputStream));
            String tag = "<allCalendars count=\"";
            String line = r.readLine();
            while (line != null) {
                if (line.startsWith(tag)) {
                    // Takes the text between the first double quote and the closing quote-bracket:
                    // for <allCalendars count="42"> this gives 42. A count that is not a number
                    // throws NumberFormatException, which the IOException handler below does not
                    // catch.
                    line = line.substring(line.indexOf("\"") + 1, line.indexOf("\">"));
                    count = Integer.parseInt(line);
                    break;
                }
                line = r.readLine();
            }

            r.close();

        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return count;
    }

    public static long insertOrFindEvent(Context context, CalendarEvent event) {
        // Look for an event with the same times and texts before inserting a new one.
        String query = "dtstart=" + event.dtStart;
        // Times are numbers, so they go straight into the selection, while text fields are bound
        // through ? arguments. Empty text fields and a dtEnd of 0 or less are left out of the
        // match. For dtStart=1000, dtEnd=0, title Lunch and no location or description, the
        // selection is dtstart=1000 AND title=? with the single argument Lunch.
        List<String> args = new ArrayList<>();
        if (event.dtEnd > 0)
            query = query + " AND dtend=" + event.dtEnd;
        if (!TextUtils.isEmpty(event.title)) {
            query += " AND title=?";
            args.add(event.title);
        }
        if (!TextUtils.isEmpty(event.eventLocation)) {
            query += " AND eventLocation=?";
            args.add(event.eventLocation);
        }
        if (!TextUtils.isEmpty(event.description)) {
            query += " AND description=?";
            args.add(event.description);
        }

        ContentResolver contentResolver = context.getContentResolver();
        long eventId = -1;

        Cursor cursor = contentResolver.query(CalendarEvent.EVENTS_URI, new String[]{"_id"}, query,
                args.toArray(new String[0]), null);
        // Only _id is fetched, and the first matching row wins when several match. Setting
        // event.existing marks that no new row was inserted for this event.
        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            eventId = cursor.getLong(cursor.getColumnIndex("_id"));
            event.existing = true;
        }

        cursor.close();


        // Insert path. calendarId is written unchanged, so any mapping from a backed-up calendar
        // id to this device's calendar id has to happen before this call.
        if (eventId == -1) {
            ContentValues values = new ContentValues();
            values.put("calendar_id", event.calendarId);
            values.put("title", event.title);
            values.put("description", event.description);
            values.put("eventLocation", event.eventLocation);
            values.put("eventTimezone", event.eventTimezone);
            values.put("dtstart", event.dtStart);

            // dtend is omitted for events without an end time, which matches how the selection
            // above treats a dtEnd of 0.
            if (event.dtEnd > 0)
                values.put("dtend", event.dtEnd);

            values.put("allDay", event.allDay);
            values.put("eventStatus", event.eventStatus);
            values.put("deleted", event.deleted);
            values.put("hasAlarm", event.hasAlarm);

            // The four recurrence fields are set only when they are non-empty, so empty strings
            // from a backup are not stored as rules or dates.
            if (!TextUtils.isEmpty(event.exdate))
                values.put("exdate", event.exdate);

            if (!TextUtils.isEmpty(event.exrule))
                values.put("exrule", event.exrule);

            if (!TextUtils.isEmpty(event.rdate))
                values.put("rdate", event.rdate);

            if (!TextUtils.isEmpty(event.rrule))
                values.put("rrule", event.rrule);

            values.put("organizer", event.organizer);
            values.put("selfAttendeeStatus", event.selfAttendeeStatus);
            values.put("hasAttendeeData", event.hasAttendeeData);
            values.put("duration", event.duration);


            // The accessLevel and availability columns are written only on API 14 and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
                values.put("accessLevel", event.accessLevel);
                values.put("availability", event.availability);
            }

            Uri newEventUri = contentResolver.insert(CalendarEvent.EVENTS_URI, values);
            // The new row id is the last path segment of the URI that the provider returns for the
            // inserted row.
            eventId = Long.parseLong(newEventUri.getLastPathSegment());

        }


        return eventId;
    }

    /**
     * Inserts one reminder row for reminder.eventId with its method and minutes, without checking
     * for an existing reminder. The return value is always -1, not the id of the new row.
     */
    public static long insertReminder(Context context, CalendarReminder reminder) {
        long id = -1;

        ContentResolver contentResolver = context.getContentResolver();

        if (id == -1) {
            ContentValues values = new ContentValues();
            values.put("event_id", reminder.eventId);
            values.put("method", reminder.method);
            values.put("minutes", reminder.minutes);

            contentResolver.insert(CalendarReminder.REMINDERS_URI, values);
        }


        return -1;

    }

    /**
     * Inserts one attendee row for attendee.eventId and returns -1 in every case.
     */
    public static long insertAttendee(Context context, AttendeeRecord attendee) {

        // An attendee without an email is skipped. So is one whose email equals the account_name
        // of a calendar on this device, which calendarExistsForAccount looks up.
        if (TextUtils.isEmpty(attendee.email) || calendarExistsForAccount(context, attendee.email)) {
            return -1;
        }

        ContentResolver contentResolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("event_id", attendee.eventId);
        values.put("attendeeEmail", attendee.email);
        values.put("attendeeName", attendee.name);
        values.put("attendeeRelationship", attendee.relationship);
        values.put("attendeeStatus", attendee.status);
        values.put("attendeeType", attendee.type);

        contentResolver.insert(AttendeeRecord.ATTENDEES_URI, values);


        return -1;

    }


    /**
     * Returns the id of the calendar that matches the backup record, or creates the calendar and
     * returns the new id. The query asks for all columns, so the same cursor also shows which
     * column names this device's provider uses.
     */
    public static long insertOrFindCalendar(Context context, CalendarRecord calendar) {
        long id = -1;

        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor;
        String accessLevelColumn;
        String timeZoneColumn;
        String colorColumn;


        // The existing calendar is matched on account_name and name when the backup has an
        // account, otherwise on name alone. The first matching row wins, so each calendar of an
        // account maps to its own id.
        if (TextUtils.isEmpty(calendar.accountName))
            cursor = contentResolver.query(CalendarRecord.CALENDARS_URI, null, "name=?",
                    new String[]{String.valueOf(calendar.name)}, null);
        else
            cursor = contentResolver.query(CalendarRecord.CALENDARS_URI, null, "account_name=? AND name=?",
                    new String[]{calendar.accountName, String.valueOf(calendar.name)}, null);

        // Column names are available even when the cursor has no rows, so this check works whether
        // or not a match was found. If the provider reports calendar_access_level, that name is
        // used; otherwise access_level is used. The same test picks the timezone and color names
        // below, and the chosen names are used for the insert.
        if (cursor.getColumnIndex("calendar_access_level") == -1) {
            accessLevelColumn = "access_level";
        } else {
            accessLevelColumn = "calendar_access_level";
        }


        if (cursor.getColumnIndex("calendar_timezone") == -1) {
            timeZoneColumn = "timezone";
        } else {
            timeZoneColumn = "calendar_timezone";
        }

        if (cursor.getColumnIndex("calendar_color") == -1) {
            colorColumn = "color";
        } else {
            colorColumn = "calendar_color";
        }


        if (cursor.getCount() > 0) {
            cursor.moveToFirst();
            id = cursor.getLong(cursor.getColumnIndex("_id"));
        }

        cursor.close();

        if (id == -1) {

            ContentValues values = new ContentValues();
            Uri uri;

            // A calendar tied to an account is inserted as a sync adapter, with
            // caller_is_syncadapter=true and the account name and type in the query string.
            // account_name, account_type and sync_events are written only in this case. A calendar
            // without an account is inserted through the plain URI.
            if (!TextUtils.isEmpty(calendar.accountName)) {

                values.put("account_name", calendar.accountName);
                values.put("account_type", calendar.accountType);
                values.put("sync_events", calendar.syncEvents);

                uri = CalendarRecord.CALENDARS_URI.buildUpon()
                        .appendQueryParameter("caller_is_syncadapter", "true")
                        .appendQueryParameter("account_name", calendar.accountName)
                        .appendQueryParameter("account_type", calendar.accountType)
                        .build();
            } else
                uri = CalendarRecord.CALENDARS_URI;


            values.put("name", calendar.name);
            values.put("ownerAccount", calendar.ownerAccount);
            values.put(accessLevelColumn, calendar.accessLevel);
            values.put(timeZoneColumn, calendar.timeZone);
            // A color of 0 counts as unset and is not written.
            if (calendar.color != 0)
                values.put(colorColumn, calendar.color);
            // calendar_displayName is written under this one name, unlike the three columns probed
            // above.
            values.put("calendar_displayName", calendar.displayName);

            Uri newCalendarUri = contentResolver.insert(uri, values);

            id = Long.parseLong(newCalendarUri.getLastPathSegment());
        }

        return id;

    }

    /**
     * Copies the alert's times, state and minutes into a new alert row for alert.eventId and
     * always returns -1. alert.id is not written, so the provider assigns the row its own id.
     */
    public static long insertAlert(Context context, CalendarAlert alert) {
        long id = -1;

        ContentResolver contentResolver = context.getContentResolver();

        if (id == -1) {
            ContentValues values = new ContentValues();
            values.put("event_id", alert.eventId);
            values.put("begin", alert.begin);
            values.put("end", alert.end);
            values.put("state", alert.state);
            values.put("minutes", alert.minutes);
            values.put("alarmTime", alert.alarmTime);
            values.put("notifyTime", alert.notifyTime);

            contentResolver.insert(CalendarAlert.ALERTS_URI, values);
        }


        return -1;

    }

    /**
     * Serializes an event as one self-closing Events element whose attribute names match the
     * provider columns that getEvents reads. Text values pass through BackupUtils.escapeXml before
     * being placed inside double quotes; numbers are written as they are. Each attribute piece
     * ends with a space, so for id 5 and calendar 2 the output begins <Events _id="5"
     * calendar_id="2" .
     */
    public static String eventToXml(CalendarEvent event) {

        String id = "_id=\"" + event.id + "\" ";
        String calendarId = "calendar_id=\"" + event.calendarId + "\" ";
        String title = "title=\"" + BackupUtils.escapeXml(event.title) + "\" ";
        String description = "description=\"" + BackupUtils.escapeXml(event.description) + "\" ";
        String eventLocation = "eventLocation=\"" + BackupUtils.escapeXml(event.eventLocation) + "\" ";
        String eventTimezone = "eventTimezone=\"" + BackupUtils.escapeXml(event.eventTimezone) + "\" ";
        String allDay = "allDay=\"" + event.allDay + "\" ";
        String dtStart = "dtstart=\"" + event.dtStart + "\" ";
        String dtEnd = "dtend=\"" + event.dtEnd + "\" ";
        String duration = "duration=\"" + BackupUtils.escapeXml(event.duration) + "\" ";
        String deleted = "deleted=\"" + event.deleted + "\" ";
        String exdate = "exdate=\"" + BackupUtils.escapeXml(event.exdate) + "\" ";
        String exrule = "exrule=\"" + BackupUtils.escapeXml(event.exrule) + "\" ";
        String rdate = "rdate=\"" + BackupUtils.escapeXml(event.rdate) + "\" ";
        String rrule = "rrule=\"" + BackupUtils.escapeXml(event.rrule) + "\" ";
        String hasAlarm = "hasAlarm=\"" + event.hasAlarm + "\" ";
        String eventStatus = "eventStatus=\"" + event.eventStatus + "\" ";
        String selfAttendeeStatus = "selfAttendeeStatus=\"" + event.selfAttendeeStatus + "\" ";
        String organizer = "organizer=\"" + BackupUtils.escapeXml(event.organizer) + "\" ";
        String hasAttendeeData = "hasAttendeeData=\"" + event.hasAttendeeData + "\" ";
        String accessLevel = "accessLevel=\"" + event.accessLevel + "\" ";
        String availability = "availability=\"" + event.availability + "\" ";


        // The attributes are appended in a fixed order and closed with />. accessLevel and
        // availability are always written, holding the record's defaults when getEvents found no
        // such column.
        StringBuilder xml = new StringBuilder();
        xml.append("<Events ");
        xml.append(id);
        xml.append(calendarId);
        xml.append(title);
        xml.append(description);
        xml.append(eventLocation);
        xml.append(eventTimezone);
        xml.append(allDay);
        xml.append(dtStart);
        xml.append(dtEnd);
        xml.append(duration);
        xml.append(deleted);
        xml.append(exdate);
        xml.append(exrule);
        xml.append(rdate);
        xml.append(rrule);
        xml.append(hasAlarm);
        xml.append(eventStatus);
        xml.append(selfAttendeeStatus);
        xml.append(organizer);
        xml.append(hasAttendeeData);
        xml.append(accessLevel);
        xml.append(availability);
        xml.append("/>");

        return xml.toString();

    }

    /**
     * Reminders element with four numeric attributes, so none of its values are escaped.
     */
    public static String reminderToXml(CalendarReminder reminder) {

        String id = "_id=\"" + reminder.id + "\" ";
        String eventId = "event_id=\"" + reminder.eventId + "\" ";
        String method = "method=\"" + reminder.method + "\" ";
        String minutes = "minutes=\"" + reminder.minutes + "\" ";


        StringBuilder xml = new StringBuilder();
        xml.append("<Reminders ");
        xml.append(id);
        xml.append(eventId);
        xml.append(method);
        xml.append(minutes);
        xml.append("/>");

        return xml.toString();

    }

    /**
     * Attendees element. Only email and name are escaped, and no _id is written because
     * getAttendees does not read one.
     */
    public static String attendeeToXml(AttendeeRecord attendee) {

        String eventId = "event_id=\"" + attendee.eventId + "\" ";
        String email = "attendeeEmail=\"" + BackupUtils.escapeXml(attendee.email) + "\" ";
        String name = "attendeeName=\"" + BackupUtils.escapeXml(attendee.name) + "\" ";
        String relationship = "attendeeRelationship=\"" + attendee.relationship + "\" ";
        String status = "attendeeStatus=\"" + attendee.status + "\" ";
        String type = "attendeeType=\"" + attendee.type + "\" ";


        StringBuilder xml = new StringBuilder();
        xml.append("<Attendees ");
        xml.append(eventId);
        xml.append(email);
        xml.append(name);
        xml.append(relationship);
        xml.append(status);
        xml.append(type);
        xml.append("/>");

        return xml.toString();

    }


    /**
     * Calendar element. It always uses the names color, calendar_access_level and
     * calendar_timezone, whichever names the device used, because getCalendars has already folded
     * both variants into the record fields. insertOrFindCalendar maps them back to the device's
     * own names on restore.
     */
    public static String calendarToXml(CalendarRecord calendar) {

        String id = "_id=\"" + calendar.id + "\" ";
        String accountName = "account_name=\"" + BackupUtils.escapeXml(calendar.accountName) + "\" ";
        String accountType = "account_type=\"" + BackupUtils.escapeXml(calendar.accountType) + "\" ";
        String name = "name=\"" + BackupUtils.escapeXml(calendar.name) + "\" ";
        String displayName = "calendar_displayName=\"" + BackupUtils.escapeXml(calendar.displayName) + "\" ";
        String ownerAccount = "ownerAccount=\"" + BackupUtils.escapeXml(calendar.ownerAccount) + "\" ";
        String color = "color=\"" + calendar.color + "\" ";
        String accessLevel = "calendar_access_level=\"" + calendar.accessLevel + "\" ";
        String timeZone = "calendar_timezone=\"" + BackupUtils.escapeXml(calendar.timeZone) + "\" ";
        String syncEvents = "sync_events=\"" + calendar.syncEvents + "\" ";

        StringBuilder xml = new StringBuilder();
        xml.append("<Calendar ");
        xml.append(id);
        xml.append(accountName);
        xml.append(accountType);
        xml.append(name);
        xml.append(displayName);
        xml.append(ownerAccount);
        xml.append(color);
        xml.append(accessLevel);
        xml.append(timeZone);
        xml.append(syncEvents);
        xml.append("/>");

        return xml.toString();

    }

    /**
     * CalendarAlerts element. alarmTime and notifyTime are written even when the device had no
     * such column; they then hold the record's default.
     */
    public static String alertToXml(CalendarAlert alert) {

        String id = "_id=\"" + alert.id + "\" ";
        String eventId = "event_id=\"" + alert.eventId + "\" ";
        String state = "state=\"" + alert.state + "\" ";
        String minutes = "minutes=\"" + alert.minutes + "\" ";
        String begin = "begin=\"" + alert.begin + "\" ";
        String end = "end=\"" + alert.end + "\" ";
        String alarmTime = "alarmTime=\"" + alert.alarmTime + "\" ";
        String notifyTime = "notifyTime=\"" + alert.notifyTime + "\" ";


        StringBuilder xml = new StringBuilder();
        xml.append("<CalendarAlerts ");
        xml.append(id);
        xml.append(eventId);
        xml.append(state);
        xml.append(minutes);
        xml.append(begin);
        xml.append(end);
        xml.append(alarmTime);
        xml.append(notifyTime);
        xml.append("/>");

        return xml.toString();

    }

    /**
     * Reads every calendar row with all of its columns. Columns that a provider may lack are
     * probed by index before reading, and the field keeps its default when the column is absent.
     * For color, access level and timezone, either of two names is accepted: color before
     * calendar_color, calendar_access_level before access_level, and calendar_timezone before
     * timezone.
     */
    public static List<CalendarRecord> getCalendars(Context context) {
        List<CalendarRecord> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor = contentResolver.query(CalendarRecord.CALENDARS_URI, null, null, null, null);
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);

            CalendarRecord calendar = new CalendarRecord();
            list.add(calendar);

            // _id, name and ownerAccount are read without a presence check, so the provider must
            // return these columns.
            calendar.id = cursor.getInt(cursor.getColumnIndex("_id"));

            if (cursor.getColumnIndex("account_name") != -1)
                calendar.accountName = cursor.getString(cursor.getColumnIndex("account_name"));

            if (cursor.getColumnIndex("account_type") != -1)
                calendar.accountType = cursor.getString(cursor.getColumnIndex("account_type"));

            calendar.name = cursor.getString(cursor.getColumnIndex("name"));
            calendar.ownerAccount = cursor.getString(cursor.getColumnIndex("ownerAccount"));

            if (cursor.getColumnIndex("calendar_displayName") != -1)
                calendar.displayName = cursor.getString(cursor.getColumnIndex("calendar_displayName"));

            if (cursor.getColumnIndex("sync_events") != -1)
                calendar.syncEvents = cursor.getInt(cursor.getColumnIndex("sync_events"));

            if (cursor.getColumnIndex("color") != -1)
                calendar.color = cursor.getInt(cursor.getColumnIndex("color"));
            else if (cursor.getColumnIndex("calendar_color") != -1)
                calendar.color = cursor.getInt(cursor.getColumnIndex("calendar_color"));

            if (cursor.getColumnIndex("calendar_access_level") != -1)
                calendar.accessLevel = cursor.getInt(cursor.getColumnIndex("calendar_access_level"));
            else if (cursor.getColumnIndex("access_level") != -1)
                calendar.accessLevel = cursor.getInt(cursor.getColumnIndex("access_level"));

            if (cursor.getColumnIndex("calendar_timezone") != -1)
                calendar.timeZone = cursor.getString(cursor.getColumnIndex("calendar_timezone"));
            else if (cursor.getColumnIndex("timezone") != -1)
                calendar.timeZone = cursor.getString(cursor.getColumnIndex("timezone"));
        }

        cursor.close();


        return list;
    }

    /**
     * Parses a backup stream as UTF-8 with a CalendarXmlHandler built around parseCallback. I/O
     * and SAX errors are passed on to the caller.
     */
    public static void parseCalendarXml(InputStream inputStream, CalendarParseCallback parseCallback) throws IOException, SAXException {

        CalendarXmlHandler calendarXmlHandler = new CalendarXmlHandler(parseCallback);
        Xml.parse(inputStream, Xml.Encoding.UTF_8, calendarXmlHandler);

    }
    /**
     * Returns true when at least one calendar row has the given account_name. A null cursor, or
     * any exception during the query, gives false.
     */
    private static boolean calendarExistsForAccount(Context context, String accountName) {

        boolean result = false;
        try {

            ContentResolver contentResolver = context.getContentResolver();
            Cursor cursor = contentResolver.query(CalendarRecord.CALENDARS_URI, new String[]{"_id"}, "account_name=?", new String[]{accountName}, null);
            if (cursor != null) {
                result = cursor.getCount() > 0;
                cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Reads every attendee row, using a six-column projection, into records. Any exception ends
     * the loop and is logged, and the records gathered so far are returned.
     */
    public static List<AttendeeRecord> getAttendees(Context context) {
        List<AttendeeRecord> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        try {


            Cursor cursor = contentResolver.query(AttendeeRecord.ATTENDEES_URI, new String[]{"event_id", "attendeeName", "attendeeEmail", "attendeeRelationship", "attendeeType", "attendeeStatus"}, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                AttendeeRecord attendee = new AttendeeRecord();
                list.add(attendee);

                attendee.eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                attendee.name = cursor.getString(cursor.getColumnIndex("attendeeName"));
                attendee.email = cursor.getString(cursor.getColumnIndex("attendeeEmail"));
                attendee.relationship = cursor.getInt(cursor.getColumnIndex("attendeeRelationship"));
                attendee.type = cursor.getInt(cursor.getColumnIndex("attendeeType"));
                attendee.status = cursor.getInt(cursor.getColumnIndex("attendeeStatus"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }

    /**
     * Follows the same pattern as getAttendees with four columns per reminder. An exception is
     * logged, and the list gathered up to that point is returned.
     */
    public static List<CalendarReminder> getReminders(Context context) {
        List<CalendarReminder> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        try {

            Cursor cursor = contentResolver.query(CalendarReminder.REMINDERS_URI, new String[]{"_id", "event_id", "method", "minutes"}, null, null, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                CalendarReminder reminder = new CalendarReminder();
                list.add(reminder);

                reminder.id = cursor.getInt(cursor.getColumnIndex("_id"));
                reminder.eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                reminder.method = cursor.getInt(cursor.getColumnIndex("method"));
                reminder.minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        return list;
    }

    /**
     * Reads all alert rows. The query first asks for every column; if that throws, it is retried
     * with a fixed projection that leaves out notifyTime. This is why alarmTime and notifyTime are
     * read only when present. A null cursor gives an empty list.
     */
    public static List<CalendarAlert> getAlerts(Context context) {
        List<CalendarAlert> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor;
        try {

            cursor = contentResolver.query(CalendarAlert.ALERTS_URI, null, null, null, null);
        } catch (Exception e) {

            // The retry is not inside a try, so an exception from it reaches the caller.
            cursor = contentResolver.query(CalendarAlert.ALERTS_URI, new String[]{"_id", "event_id", "begin", "end", "alarmTime", "state", "minutes"}, null, null, null);
        }
        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                CalendarAlert alert = new CalendarAlert();
                list.add(alert);

                alert.id = cursor.getInt(cursor.getColumnIndex("_id"));
                alert.eventId = cursor.getLong(cursor.getColumnIndex("event_id"));
                alert.begin = cursor.getLong(cursor.getColumnIndex("begin"));
                alert.end = cursor.getLong(cursor.getColumnIndex("end"));
                if (cursor.getColumnIndex("alarmTime") != -1)
                    alert.alarmTime = cursor.getLong(cursor.getColumnIndex("alarmTime"));
                if (cursor.getColumnIndex("notifyTime") != -1)
                    alert.notifyTime = cursor.getLong(cursor.getColumnIndex("notifyTime"));

                alert.state = cursor.getInt(cursor.getColumnIndex("state"));
                alert.minutes = cursor.getInt(cursor.getColumnIndex("minutes"));
            }

            cursor.close();
        }

        return list;
    }

    /**
     * Counts event rows by fetching only _id, and returns 0 when the provider gives no cursor.
     */
    public static int getEventCount(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        Cursor cursor = contentResolver.query(CalendarEvent.EVENTS_URI, new String[]{"_id"}, null, null, null);
        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }

        return count;
    }

    /**
     * Reads every event row with all of its columns. accessLevel and availability are read only
     * when the provider has those columns.
     */
    public static List<CalendarEvent> getEvents(Context context) {
        List<CalendarEvent> list = new ArrayList<>();
        ContentResolver contentResolver = context.getContentResolver();

        Cursor cursor;
        cursor = contentResolver.query(CalendarEvent.EVENTS_URI, null, null, null, null);

        if (cursor != null) {
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);

                CalendarEvent event = new CalendarEvent();
                // Each row is read inside its own try, and the event is added only after all its
                // fields are read. A row that throws is therefore logged and left out, while the
                // loop goes on with the next row.
                try {
                    event.id = cursor.getInt(cursor.getColumnIndex("_id"));
                    event.calendarId = cursor.getLong(cursor.getColumnIndex("calendar_id"));
                    event.title = cursor.getString(cursor.getColumnIndex("title"));
                    event.description = cursor.getString(cursor.getColumnIndex("description"));
                    event.dtStart = cursor.getLong(cursor.getColumnIndex("dtstart"));
                    // insertOrFindEvent treats a dtEnd of 0 or less as having no end time.
                    event.dtEnd = cursor.getLong(cursor.getColumnIndex("dtend"));
                    event.eventLocation = cursor.getString(cursor.getColumnIndex("eventLocation"));
                    event.allDay = cursor.getInt(cursor.getColumnIndex("allDay"));
                    event.duration = cursor.getString(cursor.getColumnIndex("duration"));
                    event.deleted = cursor.getInt(cursor.getColumnIndex("deleted"));
                    event.eventTimezone = cursor.getString(cursor.getColumnIndex("eventTimezone"));
                    event.exdate = cursor.getString(cursor.getColumnIndex("exdate"));
                    event.exrule = cursor.getString(cursor.getColumnIndex("exrule"));
                    event.hasAlarm = cursor.getInt(cursor.getColumnIndex("hasAlarm"));
                    event.rdate = cursor.getString(cursor.getColumnIndex("rdate"));
                    event.rrule = cursor.getString(cursor.getColumnIndex("rrule"));
                    event.eventStatus = cursor.getInt(cursor.getColumnIndex("eventStatus"));
                    event.selfAttendeeStatus = cursor.getInt(cursor.getColumnIndex("selfAttendeeStatus"));
                    event.organizer = cursor.getString(cursor.getColumnIndex("organizer"));
                    event.hasAttendeeData = cursor.getInt(cursor.getColumnIndex("hasAttendeeData"));

                    if (cursor.getColumnIndex("accessLevel") != -1)
                        event.accessLevel = cursor.getInt(cursor.getColumnIndex("accessLevel"));
                    if (cursor.getColumnIndex("availability") != -1)
                        event.availability = cursor.getInt(cursor.getColumnIndex("availability"));
                    list.add(event);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            cursor.close();
        }

        return list;
    }

    /**
     * Deletes the events of each calendar on the device, one delete call per calendar, and keeps
     * the calendars themselves. For a calendar with an account, the delete goes through a sync
     * adapter URI that carries the account name and type. Calendars without an account use the
     * plain events URI.
     */
    public static void deleteCalendarEvents(Context context) {
        ContentResolver contentResolver = context.getContentResolver();

        for (CalendarRecord c : getCalendars(context)) {
            if (!TextUtils.isEmpty(c.accountName)) {
                Uri calendarUri = CalendarEvent.EVENTS_URI.buildUpon()
                        .appendQueryParameter("caller_is_syncadapter", "true")
                        .appendQueryParameter("account_name", c.accountName)
                        .appendQueryParameter("account_type", c.accountType)
                        .build();
                // The calendar id is a number, so it is appended to the selection directly without a
                // bound argument.
                contentResolver.delete(calendarUri, "calendar_id =" + c.id, null);
            } else {
                contentResolver.delete(CalendarEvent.EVENTS_URI, "calendar_id =" + c.id, null);
            }
        }

    }

    /**
     * Writes a full calendar backup to a new file named auto_cal_ plus the timestamp plus .xml.
     * Returns true only when every write and the close succeed. Nothing is written, and false is
     * returned, when there are no events or the backup file cannot be created. Sections follow in
     * this order inside the root element: calendars, events, attendees, alerts, reminders.
     */
    public static boolean backupCalendarsToXml(Context context) {

        boolean fileCreated = false;
        String fileName = "auto_cal_" + BackupUtils.getTimestamp(context) + ".xml";

        List<CalendarEvent> events = getEvents(context);
        if (events.size() != 0) {

            DocumentFile file = BackupUtils.createBackupFile(context, fileName, 4);
            if (file != null && file.exists()) {

                OutputStream outputStream = null;
                StringBuilder xml = new StringBuilder();

                try {

                    // Mode wt opens the file for writing and truncates any existing content.
                    outputStream = context.getContentResolver().openOutputStream(file.getUri(), "wt");
                    int count = 0;
                    xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                    // The count attribute holds the number of events. readXmlCalendarCount finds
                    // this line because it starts right after the newline that ends the
                    // declaration.
                    xml.append("<allCalendars count=\"" + events.size() + "\">\n\t");

                    // Calendar elements are not flushed on their own. They stay in the buffer and
                    // are written out with the first chunk of events.
                    for (CalendarRecord calendar : getCalendars(context)) {
                        xml.append(calendarToXml(calendar));
                        xml.append("\n\t");
                    }

                    // Records are written in chunks of 30 to keep the buffer small.
                    for (CalendarEvent e : events) {
                        xml.append(eventToXml(e));
                        xml.append("\n\t");
                        count++;
                        if (count == 30) {
                            // getBytes() uses the platform charset, which is UTF-8 on Android, so
                            // the bytes match the encoding named in the declaration.
                            outputStream.write(xml.toString().getBytes());
                            xml.delete(0, xml.length());
                            count = 0;
                        }
                    }

                    // Writes whatever is left below 30 records and empties the buffer, so each
                    // section starts with an empty buffer and its counter restarts at 0. With 65
                    // events, the writes carry 30, 30 and then 5 events, and the first write also
                    // holds the calendars.
                    outputStream.write(xml.toString().getBytes());
                    xml.delete(0, xml.length());

                    count = 0;
                    for (AttendeeRecord r : getAttendees(context)) {
                        xml.append(attendeeToXml(r));
                        xml.append("\n\t");
                        count++;
                        if (count == 30) {
                            outputStream.write(xml.toString().getBytes());
                            xml.delete(0, xml.length());
                            count = 0;
                        }

                    }

                    outputStream.write(xml.toString().getBytes());
                    xml.delete(0, xml.length());
                    count = 0;

                    for (CalendarAlert r : getAlerts(context)) {
                        xml.append(alertToXml(r));
                        xml.append("\n\t");
                        count++;
                        if (count == 30) {
                            outputStream.write(xml.toString().getBytes());
                            xml.delete(0, xml.length());
                            count = 0;
                        }
                    }

                    outputStream.write(xml.toString().getBytes());
                    xml.delete(0, xml.length());
                    count = 0;

                    for (CalendarReminder r : getReminders(context)) {
                        xml.append(reminderToXml(r));
                        xml.append("\n\t");
                        count++;
                        if (count == 30) {
                            outputStream.write(xml.toString().getBytes());
                            xml.delete(0, xml.length());
                            count = 0;
                        }

                    }

                    // The last reminder chunk and the closing root tag go out together in one
                    // write.
                    xml.append("</allCalendars>");
                    outputStream.write(xml.toString().getBytes());

                    outputStream.flush();
                    outputStream.close();
                    fileCreated = true;
                    // The preference is updated only after the stream has closed without error, so
                    // a failed write leaves the stored last-backup value unchanged.
                    AppPreferences.getInstance(context).setLastAutoBackupCalendarsFile(file.getUri().toString());
                } catch (FileNotFoundException e) {
                    // An error is logged and leaves fileCreated false. Any partly written file
                    // stays in place.
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    // Closes the stream also after a failed write; a second close does nothing.
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }


        return fileCreated;
    }


}
