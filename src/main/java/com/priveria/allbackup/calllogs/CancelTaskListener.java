package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

/**
 * Cancels the activity's import task when the waiting dialog is cancelled; before any restore has
 * started the field is null and nothing happens.
 */
final class CancelTaskListener
        implements DialogInterface.OnCancelListener {
    CancelTaskListener(main activity) {
        this.activity = activity;
    }

    final main activity;

    public final void onCancel(DialogInterface dialog) {
        if (activity.importTask != null) {
            activity.importTask.cancel(true);
        }
    }
}
