/*
 * Dialog cancel handler that calls cancel(true) on main's restoreTask, so cancelling the dialog
 * also cancels that task.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

final class CancelTaskListener implements DialogInterface.OnCancelListener {

    final main activity;

    CancelTaskListener(main bbMain) {
        activity = bbMain;
    }

    /**
     * Does nothing when no restoreTask has been set.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        if(activity.restoreTask != null)
            activity.restoreTask.cancel(true);
    }
}
