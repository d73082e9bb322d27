/*
 * Handles the Drive button of the calendar backup-completed dialog, uploading the latest backup
 * under category 4, the calendars folder.
 */
package com.priveria.allbackup.calendar;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class DriveUploadClickListener implements View.OnClickListener {
    private final CalendarActivity activity;

    DriveUploadClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes first. The file is uploaded only if backupFile is set and still exists.
        activity.dismissDialog(R.string.calendars_backup_completed);
        if (activity.backupFile != null && activity.backupFile.exists()) {
            // backupFile is read when clicked, so it is the file of the most recent backup.
            activity.startDriveUpload(4, activity.backupFile);
        }
    }
}
