package com.priveria.allbackup.calllogs;

import java.util.ArrayList;

final class BackupThread2
        extends Thread {

    final main activity3;

    BackupThread2(main activity) {
        super();
        activity3 = activity;
    }

    /**
     * Reads every call log and writes the XML off the UI thread.
     */
    public final void run() {
        ArrayList logs = activity3.repository.queryAll();
        activity3.writeXml(activity3.backupFile, logs, activity3.handler3);
    }
}
