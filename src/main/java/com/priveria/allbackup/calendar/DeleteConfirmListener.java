/*
 * First step of deleting events: the click only opens the dialog keyed by
 * calendars_delete_confirm_text, and nothing is deleted here.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

import com.priveria.allbackup.restore.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    private final CalendarActivity activity;

    DeleteConfirmListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showDialog(R.string.calendars_delete_confirm_text);
    }
}
