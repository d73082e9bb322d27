/*
 * Button handler that removes the dialog kept under the backup button's id, so it is rebuilt next
 * time; DismissCancelListener does the same on cancel.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DismissClickListener implements DialogInterface.OnClickListener {
    private final CalendarActivity activity;

    DismissClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(R.id.mCalBackupButton);
    }
}
