/*
 * OK button of main's dialog offering the SMS role back; it sends the system change-default
 * request for the package saved before the restore.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

final class ResetDefaultSmsAppListener implements DialogInterface.OnClickListener {
    final main activity;

    ResetDefaultSmsAppListener(main main1) {
        activity = main1;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Every button runs the same step, and which is ignored.
        activity.resetDefaultSmsApp();
    }
}
