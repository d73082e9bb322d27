/*
 * Button listener for the bookmark backup completion dialog. It holds the BookmarkActivity and
 * reads its backupFile at click time.
 */
package com.priveria.allbackup.bookmarks;

import android.view.View;

import com.priveria.allbackup.restore.R;

/**
 * Closes the completion dialog, then uploads the backup file to Drive only if it still exists.
 */
final class DriveUploadClickListener implements View.OnClickListener {
    final BookmarkActivity activity;
    
    DriveUploadClickListener(final BookmarkActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(final View view) {
        // The dialog is closed first, so it goes away even when there is no file to upload.
        this.activity.dismissDialog(R.string.bookmarks_backup_completed);
        if (this.activity.backupFile != null && this.activity.backupFile.exists()) {
            this.activity.startDriveUpload(3, this.activity.backupFile);
        }
    }
}
