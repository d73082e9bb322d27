/*
 * Dialog button handler that creates the backup document named by main's backupFileName. When the
 * document exists it shows the R.string.backing dialog and starts BackupWriteThread; otherwise it
 * shows R.string.backup_failed.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class BackupClickListener implements DialogInterface.OnClickListener {

    final main activity;

    BackupClickListener(main bbMain) {
        activity = bbMain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        // The document is stored on main because BackupWriteThread reads it back through this
        // listener's activity.
        activity.backupFile = BackupUtils.createBackupFile(
                activity.appContext, activity.backupFileName, 0);
        if (activity.backupFile != null && activity.backupFile.exists()) {
            activity.showDialog(R.string.backing);
            (new BackupWriteThread(this)).start();
        } else {
            activity.showDialog(R.string.backup_failed);
        }
    }
}
