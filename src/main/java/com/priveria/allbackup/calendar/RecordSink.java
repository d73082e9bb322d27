/*
 * Receives parsed records during a restore and inserts them, translating backup ids into the ids
 * of the rows created or found. Calendars must arrive before their events, and events before their
 * reminders, attendees and alerts, because each step looks up ids recorded by the step before. A
 * failed record is printed and skipped, only onEvent checks cancellation, and onParseFinished
 * posts 105 to close the restore dialog.
 */
package com.priveria.allbackup.calendar;

import java.util.HashMap;

final class RecordSink implements CalendarParseCallback {
    // old calendar id -> id of the restored calendar
    private HashMap<Long, Long> calendarIdMap;
    // old event id -> id of the restored event
    private HashMap<Long, Long> eventIdMap;
    private final RestoreTask task;

    RecordSink(RestoreTask task) {
        this.task = task;
        calendarIdMap = new HashMap<>();
        eventIdMap = new HashMap<>();
    }

    @Override
    public void onParseFinished() {
        // Posts 105 with arg1 0, which ProgressHandler treats as success.
        task.activity.handler.sendMessage(task.activity.handler.obtainMessage(105));
    }

    @Override
    public void onEvent(CalendarEvent event) {
        // After cancellation, events are ignored. Their children then find no mapping and are
        // dropped too, but calendars are still inserted.
        if (task.isCancelled()) {
            return;
        }
        try {
            // The count and message 1 come before the lookup, so an event that fails afterwards
            // still advances the progress bar.
            task.count++;
            task.activity.handler.sendEmptyMessage(1);
            // If the event's calendar was never mapped, get returns null and unboxing throws; the
            // catch then skips the event and all its children.
            event.calendarId = calendarIdMap.get(event.calendarId).longValue();
            long newId = CalendarBackup.insertOrFindEvent(task.activity.context, event);
            // Events flagged existing stay unmapped, so their reminders, attendees and alerts
            // are not inserted again.
            if (!event.existing) {
                eventIdMap.put(event.id, newId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReminder(CalendarReminder record) {
        try {
            // Children of an event with no mapping, whether it existed, failed or was never seen,
            // are dropped without error.
            if (eventIdMap.containsKey(record.eventId)) {
                // eventId is overwritten in the record itself before insertion.
                record.eventId = eventIdMap.get(record.eventId).longValue();
                CalendarBackup.insertReminder(task.activity.context, record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAttendee(AttendeeRecord record) {
        try {
            if (eventIdMap.containsKey(record.eventId)) {
                record.eventId = eventIdMap.get(record.eventId).longValue();
                CalendarBackup.insertAttendee(task.activity.context, record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onCalendar(CalendarRecord record) {
        try {
            long newId = CalendarBackup.insertOrFindCalendar(task.activity.context, record);
            // A calendar whose insert throws stays unmapped, so every event in it fails at the
            // lookup in onEvent.
            calendarIdMap.put(record.id, newId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onAlert(CalendarAlert record) {
        try {
            if (eventIdMap.containsKey(record.eventId)) {
                record.eventId = eventIdMap.get(record.eventId).longValue();
                CalendarBackup.insertAlert(task.activity.context, record);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
