package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

/**
 * Removes the backup filename dialog when its negative button is pressed, so the next backup
 * request rebuilds it with a new default name.
 */
final class CancelBackupListener
        implements DialogInterface.OnClickListener {
    final main activity;

    CancelBackupListener(main activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(R.id.mBackupButton);
    }
}
