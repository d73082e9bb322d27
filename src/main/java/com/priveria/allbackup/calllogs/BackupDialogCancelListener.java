package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class BackupDialogCancelListener
        implements DialogInterface.OnCancelListener {
    final main activity4;

    BackupDialogCancelListener(main activity) {
        activity4 = activity;
    }

    /**
     * Back or outside taps clear the cached name dialog the same way as Cancel.
     */
    public final void onCancel(DialogInterface dialog) {
        activity4.removeDialog(R.id.mBackupButton);
    }
}
