/*
 * Moves the backup off the calling thread by handing the given events, the activity's backupFile
 * and its handler to CalendarActivity.runBackup.
 */
package com.priveria.allbackup.calendar;

import java.util.List;

final class BackupThread extends Thread {
    private final CalendarActivity activity;
    private final List<CalendarEvent> events;

    BackupThread(CalendarActivity activity, List<CalendarEvent> events) {
        this.activity = activity;
        this.events = events;
    }

    @Override
    public void run() {
        CalendarActivity.runBackup(activity, activity.backupFile, events, activity.handler);
    }
}
