/*
 * Parses a calendar backup by reacting to each opening tag: the element's local name picks the
 * record type, its attributes fill the fields, and the finished record goes straight to the
 * callback. Nothing is buffered, so records reach the callback in file order, one call per
 * element. Closing tags and text are ignored, and the end of the document brings one
 * onParseFinished.
 */
package com.priveria.allbackup.calendar;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

/**
 * SAX handler that turns each element of an allCalendars file into its record and passes it to
 * the callback. Attribute names are the ones CalendarBackup writes.
 */
public final class CalendarXmlHandler extends DefaultHandler2 {
    /**
     * May be null; parsing then still runs but every callback call is skipped.
     */
    private final CalendarParseCallback callback;

    public CalendarXmlHandler(CalendarParseCallback callback) {
        this.callback = callback;
    }

    @Override
    public void endDocument() {
        if (callback != null) {
            callback.onParseFinished();
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes a) {
        if (callback == null) {
            return;
        }
        // Names other than these five, including the root allCalendars element, match no branch
        // and are ignored.
        if (localName.equals("Calendar")) {
            CalendarRecord c = new CalendarRecord();
            c.id = toLong(a.getValue("_id"));
            c.accountName = a.getValue("account_name");
            c.accountType = a.getValue("account_type");
            c.name = a.getValue("name");
            c.displayName = a.getValue("calendar_displayName");
            c.ownerAccount = a.getValue("ownerAccount");
            c.color = toInt(a.getValue("color"));
            c.accessLevel = toInt(a.getValue("calendar_access_level"));
            // timeZone and syncEvents are left untouched when their attribute is absent, while the
            // other fields are set to null or 0.
            if (a.getValue("calendar_timezone") != null) {
                c.timeZone = a.getValue("calendar_timezone");
            }
            if (a.getValue("sync_events") != null) {
                c.syncEvents = toInt(a.getValue("sync_events"));
            }
            callback.onCalendar(c);
        } else if (localName.equals("Events")) {
            CalendarEvent e = new CalendarEvent();
            e.id = toLong(a.getValue("_id"));
            e.calendarId = toLong(a.getValue("calendar_id"));
            e.title = a.getValue("title");
            e.description = a.getValue("description");
            e.eventLocation = a.getValue("eventLocation");
            e.eventTimezone = a.getValue("eventTimezone");
            e.allDay = toInt(a.getValue("allDay"));
            e.dtStart = toLong(a.getValue("dtstart"));
            e.dtEnd = toLong(a.getValue("dtend"));
            e.duration = a.getValue("duration");
            e.deleted = toInt(a.getValue("deleted"));
            e.exdate = a.getValue("exdate");
            e.exrule = a.getValue("exrule");
            e.rdate = a.getValue("rdate");
            e.rrule = a.getValue("rrule");
            e.hasAlarm = toInt(a.getValue("hasAlarm"));
            e.eventStatus = toInt(a.getValue("eventStatus"));
            e.selfAttendeeStatus = toInt(a.getValue("selfAttendeeStatus"));
            e.organizer = a.getValue("organizer");
            e.hasAttendeeData = toInt(a.getValue("hasAttendeeData"));
            e.accessLevel = toInt(a.getValue("accessLevel"));
            e.availability = toInt(a.getValue("availability"));
            callback.onEvent(e);
        } else if (localName.equals("Attendees")) {
            // Attendees carry no _id; only the event_id link is read.
            AttendeeRecord r = new AttendeeRecord();
            r.eventId = toLong(a.getValue("event_id"));
            r.email = a.getValue("attendeeEmail");
            r.name = a.getValue("attendeeName");
            r.relationship = toInt(a.getValue("attendeeRelationship"));
            r.status = toInt(a.getValue("attendeeStatus"));
            r.type = toInt(a.getValue("attendeeType"));
            callback.onAttendee(r);
        } else if (localName.equals("CalendarAlerts")) {
            // Alerts keep begin, end, alarmTime and notifyTime as long values, each 0 when absent.
            CalendarAlert r = new CalendarAlert();
            r.id = toLong(a.getValue("_id"));
            r.eventId = toLong(a.getValue("event_id"));
            r.state = toInt(a.getValue("state"));
            r.minutes = toInt(a.getValue("minutes"));
            r.begin = toLong(a.getValue("begin"));
            r.end = toLong(a.getValue("end"));
            r.alarmTime = toLong(a.getValue("alarmTime"));
            r.notifyTime = toLong(a.getValue("notifyTime"));
            callback.onAlert(r);
        } else if (localName.equals("Reminders")) {
            CalendarReminder r = new CalendarReminder();
            r.id = toLong(a.getValue("_id"));
            r.eventId = toLong(a.getValue("event_id"));
            r.method = toInt(a.getValue("method"));
            r.minutes = toInt(a.getValue("minutes"));
            callback.onReminder(r);
        }
    }

    // A missing or empty attribute reads as 0.
    private static long toLong(String value) {
        // Any other non-number, such as "12a" or a value beyond long range, throws
        // NumberFormatException out of startElement.
        return value == null || value.length() == 0 ? 0L : Long.parseLong(value);
    }

    /**
     * Same rules for int fields; "3000000000" is beyond int range and throws.
     */
    private static int toInt(String value) {
        return value == null || value.length() == 0 ? 0 : Integer.parseInt(value);
    }
}
