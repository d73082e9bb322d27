/*
 * When its dialog is cancelled, cancels the running restoreTask with interruption, which makes
 * RecordSink skip further events, and clears the activity's reference through clearTask.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

final class RestoreCancelListener implements DialogInterface.OnCancelListener {
    private final CalendarActivity activity;

    RestoreCancelListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // With no task running, a cancel does nothing.
        if (activity.restoreTask != null) {
            activity.restoreTask.cancel(true);
            CalendarActivity.clearTask(activity);
        }
    }
}
