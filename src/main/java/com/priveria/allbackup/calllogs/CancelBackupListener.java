package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class CancelBackupListener
        implements DialogInterface.OnClickListener {
    final main activity7;

    CancelBackupListener(main activity) {
        activity7 = activity;
    }

    /**
     * Removing instead of dismissing makes the next backup dialog rebuild with a new name.
     */
    public final void onClick(DialogInterface dialog, int which) {
        activity7.removeDialog(R.id.mBackupButton);
    }
}
