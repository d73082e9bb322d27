/*
 * Dialog cancel listener for the restore in BookmarkActivity. It acts on whatever restoreTask
 * holds at the moment the dialog is cancelled.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

/**
 * Interrupts restoreTask and resets the restore state. Does nothing when no task is set.
 */
final class RestoreCancelListener implements DialogInterface.OnCancelListener {
    final BookmarkActivity activity;
    
    RestoreCancelListener(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onCancel(final DialogInterface dialogInterface) {
        if (this.activity.restoreTask != null) {
            this.activity.restoreTask.cancel(true);
            // Cleared after cancelling, so a second cancel does nothing and a new restore task can
            // be set.
            this.activity.restoreTask = null;
        }
    }
}
