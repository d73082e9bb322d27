/*
 * Handles the Others button of the calendar backup-completed dialog by passing the latest backup
 * file to the activity's shareFile.
 */
package com.priveria.allbackup.calendar;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class ShareFileClickListener implements View.OnClickListener {
    private final CalendarActivity activity;

    ShareFileClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first, even when the file is gone and nothing opens.
        activity.dismissDialog(R.string.calendars_backup_completed);
        // A null file and a deleted file both skip sharing with no message.
        if (activity.backupFile != null && activity.backupFile.exists()) {
            activity.shareFile(activity.backupFile);
        }
    }
}
