/*
 * Turns worker messages into UI changes for a backup in BackupConversations. Code 1 swaps the
 * backing dialog for the failure dialog, code 0 advances progress, and code 100 closes the
 * progress dialog, records the count and time, then requests an ad. That ad's callback,
 * BackupCompletedCallback, ends the flow by showing the completed dialog.
 */
package com.priveria.allbackup.sms;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.R;

final class BackupMessageHandler extends Handler {
    final BackupConversations conversations;

    BackupMessageHandler(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // Code 1 is tested before every other code, so a failure replaces the backing dialog even
        // part way through the progress.
        if (message.what == 1) {
            conversations.removeDialog(R.string.backing);
            conversations.showDialog(R.string.backup_failed);
        } else {
            if (message.what == 100) {
                // Completion runs only if the progress dialog exists, and saveBackupCount receives
                // totalMessages.
                if (conversations.progressDialog != null) {
                    conversations.progressDialog.dismiss();
                    conversations.removeDialog(R.string.backing);
                    conversations.progressDialog = null;
                    conversations.saveBackupCount(conversations.totalMessages);
                    conversations.saveBackupTime();
                    conversations.requestAd(conversations.getString(R.string.backup_completed), new BackupCompletedCallback(this));
                }
            } else if (message.what == 0) {
                // Progress is capped at totalMessages: with totalMessages 5, a sixth code 0 leaves
                // progress at 5. The bar moves only while the dialog exists.
                if (conversations.progress < conversations.totalMessages) {
                    conversations.progress++;
                    if (conversations.progressDialog != null) {
                        conversations.progressDialog.incrementProgressBy(1);
                    }
                }
            } else if (message.what == 1 && conversations.progress < conversations.totalMessages) {
                conversations.progress++;
                conversations.progressDialog.incrementProgressBy(1);
            }
        }
    }
}
