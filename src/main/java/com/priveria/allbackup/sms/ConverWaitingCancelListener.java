/*
 * Dialog button handler for Conver that cancels loadTask with interruption allowed; with no task
 * it does nothing.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

final class ConverWaitingCancelListener implements DialogInterface.OnClickListener {
    final Conver activity;

    ConverWaitingCancelListener(Conver activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (activity.loadTask != null) {
            activity.loadTask.cancel(true);
        }
    }
}
