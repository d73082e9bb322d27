/*
 * Share button on the backup-completed dialog: dismisses that dialog, then shares outputFile only
 * when it is set and exists; otherwise the click only closes the dialog.
 */
package com.priveria.allbackup.sms;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class BackupShareListener implements View.OnClickListener {
    final BackupConversations conversations;

    BackupShareListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onClick(View view) {
        conversations.dismissDialog(R.string.backup_completed);
        if (conversations.outputFile != null && conversations.outputFile.exists()) {
            conversations.shareFile(conversations.outputFile);
        }
    }
}
