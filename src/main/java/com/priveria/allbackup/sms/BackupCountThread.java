/*
 * Counts stored SMS off the UI thread and posts the count to main's uiHandler as arg1 of a message
 * whose what is 12.
 */
package com.priveria.allbackup.sms;

final class BackupCountThread extends Thread {

    final main activity;

    BackupCountThread(main bbMain) {
        activity = bbMain;
    }

    @Override
    public final void run() {
        int count = activity.smsStore.getMessageCount();
        activity.uiHandler .sendMessage(
            activity.uiHandler.obtainMessage(
                12, count, 0));
    }
}
