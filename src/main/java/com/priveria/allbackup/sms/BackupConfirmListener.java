/*
 * On confirming a backup, creates the output file; if it exists, shows the backing progress dialog
 * and starts a BackupOverwriteThread, otherwise shows the failure dialog.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class BackupConfirmListener implements DialogInterface.OnClickListener {
    final BackupConversations conversations;

    BackupConfirmListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The file is stored on conversations before the thread starts because BackupShareListener
        // later reads it from there to share it.
        conversations.outputFile = BackupUtils.createBackupFile(conversations.appContext, conversations.fileName, 0);
        if (conversations.outputFile != null && conversations.outputFile.exists()) {
            conversations.showDialog(R.string.backing);
            (new BackupOverwriteThread(this)).start();
        } else {
            conversations.showDialog(R.string.backup_failed);
        }
    }
}
