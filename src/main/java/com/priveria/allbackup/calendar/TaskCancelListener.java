/*
 * Does the same as RestoreCancelListener: on cancel it cancels restoreTask with interruption, so
 * remaining events are ignored, and then clears the activity's reference through clearTask.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

final class TaskCancelListener implements DialogInterface.OnCancelListener {
    private final CalendarActivity activity;

    TaskCancelListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // A null restoreTask, whether not started or already cleared, makes the cancel a no-op.
        if (activity.restoreTask != null) {
            activity.restoreTask.cancel(true);
            CalendarActivity.clearTask(activity);
        }
    }
}
