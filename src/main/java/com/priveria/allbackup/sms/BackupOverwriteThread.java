/*
 * Reaches BackupConversations only through the listener's conversations field. It reads the
 * messages of the listed threads from smsStore, then hands that list, outputFile and updateHandler
 * to exportMessages in one pass. Each start performs one complete query and write.
 */
package com.priveria.allbackup.sms;

import java.util.ArrayList;

final class BackupOverwriteThread extends Thread {
    final BackupConfirmListener listener;

    BackupOverwriteThread(BackupConfirmListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Runs off the UI thread and reports only through updateHandler. The same conversations
        // selection drives both the query and the write.
        ArrayList<SmsMessage> messages = listener.conversations.smsStore.querySmsByThreads(listener.conversations.conversations);
        listener.conversations.exportMessages(listener.conversations.outputFile, messages, listener.conversations.updateHandler);
    }
}
