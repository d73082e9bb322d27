package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

/**
 * Interrupts restoreTask2 and resets the restore state. Does nothing when no task is set.
 */
final class BackupCancelListener implements DialogInterface.OnCancelListener {
    final BookmarkActivity activity;
    
    BackupCancelListener(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.restoreTask2 != null) {
            this.activity.restoreTask2.cancel(true);
            BookmarkActivity.resetRestoreState(this.activity);
        }
    }
}
