package com.priveria.allbackup.sms;

import java.util.ArrayList;

final class BackupWorkerThread extends Thread {
    final BackupConversations conversations;

    BackupWorkerThread(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void run() {
        // Same work as BackupOverwriteThread. outputFile is read when run() starts, so it must already
        // be set.
        ArrayList<SmsMessage> messages = conversations.smsStore.querySmsByThreads(conversations.conversations);
        conversations.exportMessages(conversations.outputFile, messages, conversations.updateHandler);
    }
}
