/*
 * Ends the backup flow in BackupConversations: whatever result the ad request reports, it shows
 * the backup-completed dialog when upload reminders are enabled, so the result flag is ignored.
 */
package com.priveria.allbackup.sms;

import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class BackupCompletedCallback implements DialogResultCallback {
    final BackupMessageHandler handler;

    BackupCompletedCallback(BackupMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean result) {
        if (handler.conversations.backupSettings.isShowUploadRemind()) {
            handler.conversations.showDialog(R.string.backup_completed);
        }
    }
}
