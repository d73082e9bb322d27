/*
 * Receives each message read from a backup during a restore and inserts it unless the store
 * reports a duplicate, keeping the first thread id seen per address in the task's threadIds. When
 * reading ends, it creates an empty thread for every collected address, reporting each step and
 * the finish through uiHandler.
 */
package com.priveria.allbackup.sms;

import android.net.Uri;
import android.text.TextUtils;

import java.util.Set;

final class RestoreTaskCallback implements SmsReadCallback {
    final RestoreTask task;

    RestoreTaskCallback(RestoreTask task) {
        this.task = task;
    }

    @Override
    public void onReadFinished() {
        // The progress total switches from messages to threads before 102 is sent; with 3
        // addresses collected, 3 code 2 steps follow, then 103.
        task.activity.maxProgress = task.threadIds.size();
        task.activity.uiHandler.sendMessage(task.activity.uiHandler.obtainMessage(102));
        Set<String> addresses = task.threadIds.keySet();
        for (String address : addresses) {
            task.activity.smsStore.createEmptyThread(address, task.threadIds.get(address));
            task.activity.uiHandler.sendEmptyMessage(2);
        }
        task.activity.uiHandler.sendMessage(task.activity.uiHandler.obtainMessage(103));
    }

    @Override
    public void onMessage(SmsMessage message) {
        // Once the task is cancelled, messages are dropped without being counted or reported.
        if (!this.task.isCancelled()) {
            try {
                if (task.activity.smsStore.isNotDuplicate(message, task.lastMessageId)) {
                    Uri messageUri = task.activity.smsStore.insertMessage(message);
                    if (messageUri != null) {
                        String address = message.address;
                        // Empty addresses are skipped, and only the first insert per address looks
                        // up a thread id. LinkedHashMap keeps addresses in the order first seen.
                        if (!TextUtils.isEmpty(address) && !task.threadIds.containsKey(address)) {
                            long threadId = task.activity.smsStore.getThreadId(messageUri);
                            if (threadId != -1L) {
                                task.threadIds.put(address, threadId);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Counted and reported even when the message was a duplicate or its insert threw, so
            // progress reflects every message read.
            this.task.processedCount++;
            task.activity.uiHandler.sendEmptyMessage(1);
        }
    }

    @Override
    public boolean isCancelled() {
        return task.isCancelled();
    }
}
