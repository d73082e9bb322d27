/*
 * Dialog cancel handler that removes the dialog with id R.id.mBackupButton from the given
 * activity, matching what CancelDialogListener does for its button.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DialogDismissListener implements DialogInterface.OnCancelListener {

    final android.app.Activity activity;

    DialogDismissListener(android.app.Activity bbMain) {
        activity = bbMain;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        activity.removeDialog(R.id.mBackupButton);
    }
}
