package com.priveria.allbackup.calllogs;

/**
 * Counts call logs off the UI thread, then message 12 displays the result.
 */
final class CallCountLoader extends Thread {
    final main activity2;

    CallCountLoader(main activity) {
        activity2 = activity;
    }

    public final void run() {
        activity2.callLogCount = activity2.repository.countLogs();
        activity2.handler3.sendEmptyMessage(12);
    }
}
