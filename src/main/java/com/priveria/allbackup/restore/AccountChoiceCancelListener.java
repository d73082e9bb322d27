/*
 * Cancel listener for the account choice dialog of MultiAdviewActionBarActivity; it holds the
 * activity so the callback can reach it after the dialog is dismissed.
 */
package com.priveria.allbackup.restore;

import android.content.DialogInterface;

/**
 * Cancelling the dialog is handled the same way as a failed Drive connection.
 */
final class AccountChoiceCancelListener implements DialogInterface.OnCancelListener {
    final MultiAdviewActionBarActivity activity;

    AccountChoiceCancelListener(MultiAdviewActionBarActivity activity) {
        this.activity = activity;
    }

    public final void onCancel(DialogInterface dialogInterface) {
        this.activity.onDriveConnectFailed();
    }
}
