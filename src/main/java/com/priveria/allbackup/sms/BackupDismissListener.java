/*
 * Dismiss button for the backup dialog: removeDialog drops the dialog keyed by the backup button
 * id from the managed dialogs, so the next show builds it anew.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class BackupDismissListener implements DialogInterface.OnClickListener {
    final BackupConversations conversations;

    BackupDismissListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        conversations.removeDialog(R.id.mBackupButton);
    }
}
