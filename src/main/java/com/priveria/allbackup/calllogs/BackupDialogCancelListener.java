/*
 * Removes the backup filename dialog when it is cancelled, so the next showDialog call rebuilds it
 * with a fresh default name.
 */
package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class BackupDialogCancelListener
        implements DialogInterface.OnCancelListener {
    final main activity;

    BackupDialogCancelListener(main activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(R.id.mBackupButton);
    }
}
