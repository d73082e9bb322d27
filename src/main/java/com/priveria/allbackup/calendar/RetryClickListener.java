package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

/**
 * Dialog button that runs restartRestore, the same step the restore result and ad lead to.
 */
final class RetryClickListener implements DialogInterface.OnClickListener {
    private final CalendarActivity activity;

    RetryClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        CalendarActivity.restartRestore(activity);
    }
}
