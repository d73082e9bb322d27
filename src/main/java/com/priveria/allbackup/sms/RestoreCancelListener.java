/*
 * Cancel button that main's onCreateDialog puts on the restoring progress dialog; it cancels
 * whichever restoreTask onActivityResult created most recently.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

final class RestoreCancelListener implements DialogInterface.OnClickListener {
    final main activity;

    RestoreCancelListener(main main1) {
        activity = main1;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Nothing happens when no restore task exists. Once cancelled, RestoreTaskCallback stops
        // inserting messages.
        if (activity.restoreTask != null) {
            activity.restoreTask.cancel(true);
        }
    }
}
