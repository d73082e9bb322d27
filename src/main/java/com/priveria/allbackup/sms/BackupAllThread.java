/*
 * Background thread that reads every SMS through main's smsStore and passes the list, main's
 * backupFile and uiHandler to main.exportMessages.
 */
package com.priveria.allbackup.sms;

import java.util.ArrayList;

final class BackupAllThread extends Thread {

    final main activity;

    BackupAllThread(main bbMain) {
        activity = bbMain;
    }

    @Override
    public final void run() {
        ArrayList<SmsMessage> messages =
                activity.smsStore.queryAllMessages();
        activity.exportMessages(
                activity.backupFile,
                messages, activity.uiHandler);
    }
}
