package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

final class CancelTaskListener
        implements DialogInterface.OnCancelListener {
    CancelTaskListener(main activity) {
        activity5 = activity;
    }

    final main activity5;

    /**
     * Does nothing when no restore task has been started yet.
     */
    public final void onCancel(DialogInterface dialog) {
        if (activity5.restoreTask3 != null) {
            activity5.restoreTask3.cancel(true);
        }
    }
}
