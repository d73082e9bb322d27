/*
 * Drive button of main's backup completed dialog; the upload receives 0 together with backupFile.
 */
package com.priveria.allbackup.sms;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class DriveUploadListener implements View.OnClickListener {
    final main activity;

    DriveUploadListener(main main1) {
        activity = main1;
    }

    @Override
    public void onClick(View view) {
        // The completed dialog is dismissed even when there is no file to upload.
        activity.dismissDialog(R.string.backup_completed);
        // backupFile is assigned only in startBackup, so before any backup the click just closes
        // the dialog.
        if (activity.backupFile != null && activity.backupFile.exists()) {
            activity.startDriveUpload(0, activity.backupFile);
        }
    }
}
