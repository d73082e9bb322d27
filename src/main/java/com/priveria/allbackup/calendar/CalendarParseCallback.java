/*
 * Receiver for CalendarXmlHandler: one method per record element, each given a newly built record.
 */
package com.priveria.allbackup.calendar;

/**
 * Gets each record of a calendar backup in document order, then one end-of-document call.
 */
public interface CalendarParseCallback {
    /**
     * Called from the SAX endDocument, after every record.
     */
    void onParseFinished();

    void onEvent(CalendarEvent event);

    void onReminder(CalendarReminder reminder);

    void onAttendee(AttendeeRecord attendee);

    void onCalendar(CalendarRecord calendar);

    void onAlert(CalendarAlert alert);
}
