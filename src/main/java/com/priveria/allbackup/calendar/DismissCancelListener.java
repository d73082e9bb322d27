/*
 * When the dialog kept under the backup button's id is cancelled, removes it so that a later
 * showDialog builds it afresh.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DismissCancelListener implements DialogInterface.OnCancelListener {
    private final CalendarActivity activity;

    DismissCancelListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.removeDialog(R.id.mCalBackupButton);
    }
}
