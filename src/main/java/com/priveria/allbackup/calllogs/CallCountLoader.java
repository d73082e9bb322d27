/*
 * Counts call logs on a background thread, stores the total on the activity, and then posts code
 * 12 so the total is displayed.
 */
package com.priveria.allbackup.calllogs;

final class CallCountLoader extends Thread {
    final main activity;

    CallCountLoader(main activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.callLogCount = activity.repository.countLogs();
        activity.progressHandler.sendEmptyMessage(12);
    }
}
