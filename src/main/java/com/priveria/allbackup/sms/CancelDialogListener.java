/*
 * Dialog button handler that removes main's dialog with id R.id.mBackupButton, so the next
 * showDialog for that id builds it anew.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class CancelDialogListener implements DialogInterface.OnClickListener {

    final main activity;

    CancelDialogListener(main bbMain) {
        activity = bbMain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(R.id.mBackupButton);
    }
}
