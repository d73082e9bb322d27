/*
 * Upload button of the backup completed dialog on BackupConversations, which hands outputFile to
 * uploadSmsBackup.
 */
package com.priveria.allbackup.sms;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class BackupUploadListener implements View.OnClickListener {
    final BackupConversations conversations;

    BackupUploadListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onClick(View view) {
        // The dialog always closes first. Uploading then needs outputFile to be set and to exist.
        conversations.dismissDialog(R.string.backup_completed);
        // A null or missing file ends the click silently, with no message shown to the user.
        if (conversations.outputFile != null && conversations.outputFile.exists()) {
            conversations.uploadSmsBackup(conversations.outputFile);
        }
    }
}
