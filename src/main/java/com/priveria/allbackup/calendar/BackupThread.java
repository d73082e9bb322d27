package com.priveria.allbackup.calendar;

import java.util.List;

/**
 * Runs the backup off the UI thread and reports progress through the activity's handler.
 */
final class BackupThread extends Thread {
    private final CalendarActivity activity;
    private final List files;

    BackupThread(CalendarActivity activity, List files) {
        this.activity = activity;
        this.files = files;
    }

    @Override
    public void run() {
        // backupFile is read when the thread runs, not when it is built.
        CalendarActivity.runBackup(activity, activity.backupFile, files, activity.handler);
    }
}
