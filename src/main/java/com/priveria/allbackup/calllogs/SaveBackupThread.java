/*
 * Worker thread for a call log backup: reads logs from main's repository, then writes them to
 * main's backupFile.
 */
package com.priveria.allbackup.calllogs;

import java.util.ArrayList;

final class SaveBackupThread
        extends Thread {

    final main activity;

    SaveBackupThread(main activity) {
        super();
        this.activity = activity;
    }

    /**
     * Reads every call log and writes the XML off the UI thread.
     */
    public final void run() {
        ArrayList logs = activity.repository.queryAll();
        // backupFile and progressHandler are read when the thread runs, so they must be set before
        // start.
        activity.writeXml(activity.backupFile, logs, activity.progressHandler);
    }
}
