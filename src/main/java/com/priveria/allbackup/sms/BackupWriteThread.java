package com.priveria.allbackup.sms;

import java.util.ArrayList;

final class BackupWriteThread extends Thread {

    final BackupClickListener listener;

    BackupWriteThread(BackupClickListener bbBackupClickListener) {
        listener = bbBackupClickListener;
    }

    /**
     * Queries all messages on this thread, then passes them with the chosen file and uiHandler to
     * main.exportMessages.
     */
    @Override
    public final void run() {
        ArrayList<SmsMessage> messages =
                listener.activity.smsStore.queryAllMessages();
        listener.activity.exportMessages(
            listener.activity.backupFile,
            messages, listener.activity.uiHandler);
    }
}
