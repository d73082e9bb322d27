/*
 * Applies backup and restore progress to the activity's UI on the handler's thread. Workers post
 * message codes, and this handler advances the progress dialog, closes it at the end and shows the
 * outcome. Every message is dropped while activity.active is false. Codes 0, 1 and 2 each advance
 * progress by one step. 101 replaces the waiting dialog with the restoring one, and 12 refreshes
 * the count shown.
 */
package com.priveria.allbackup.bookmarks;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.priveria.allbackup.restore.R;

final class BookmarkMessageHandler extends Handler {
    final BookmarkActivity activity;

    BookmarkMessageHandler(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void handleMessage(final Message message) {
        super.handleMessage(message);
        if (this.activity.active) {
            // Message 100 ends a backup: it closes the progress dialog, resets the state and shows
            // the result with the ad callback, or backup_failed when arg1 is 1.
            if (message.what == 100) {
                // Without a progress dialog, the outcome is dropped. A second 100 that arrives
                // after the dialog is gone therefore has no effect.
                if (this.activity.progressBarDialog != null) {
                    this.activity.progressBarDialog.dismiss();
                    this.activity.removeDialog(R.string.bookmarks_backing);
                    this.activity.progressBarDialog = null;
                    if (message.arg1 == 1) {
                        this.activity.showDialog(R.string.backup_failed);
                        return;
                    }
                    // A successful backup records maxProgress, not the running progress. For
                    // example, 40 expected bookmarks with only 38 steps received still stores 40.
                    this.activity.saveBackupCount(this.activity.maxProgress);
                    this.activity.saveBackupTime();
                    this.activity.showChooserDialog(this.activity.getString(R.string.bookmarks_backup_completed), null, new BackupAdCallback(this));
                }
            }
            else if (message.what == 0) {
                // The bound keeps the bar from passing its maximum. With maxProgress 10, an
                // eleventh step message leaves progress at 10.
                if (this.activity.progress < this.activity.maxProgress) {
                    ++this.activity.progress;
                    this.activity.progressBarDialog.incrementProgressBy(1);
                }
            }
            else if (message.what == 101) {
                // The waiting dialog is removed before the restoring dialog is shown, so the two
                // are not on screen together.
                this.activity.removeDialog(R.string.waiting);
                this.activity.showDialog(R.string.bookmarks_restoring);
            }
            else if (message.what == 102) {
                // Message 102 ends a restore and refreshes the count label before the result is
                // shown. arg1 1 means the file could not be read to its end, so none is shown.
                if (this.activity.progressBarDialog != null) {
                    this.activity.progressBarDialog.dismiss();
                    this.activity.removeDialog(R.string.bookmarks_restoring);
                    this.activity.progressBarDialog = null;
                    // The count is queried again on this thread, and it still includes the Chrome
                    // count as last refreshed.
                    this.activity.currentCountText.setText(Html.fromHtml(this.activity.getString(R.string.current_count, new Object[] { this.activity.getString(R.string.app_bookmark), BookmarkHelper.getBookmarkCount(this.activity.appContext) })));
                    if (message.arg1 != 1) {
                        this.activity.showChooserDialog(this.activity.getString(R.string.bookmarks_restore_completed), null, new RestoreAdCallback(this));
                    }
                }
            }
            else if (message.what == 1) {
                if (this.activity.progress < this.activity.maxProgress) {
                    ++this.activity.progress;
                    this.activity.progressBarDialog.incrementProgressBy(1);
                }
            }
            else if (message.what == 2) {
                if (this.activity.progress < this.activity.maxProgress) {
                    ++this.activity.progress;
                    this.activity.progressBarDialog.incrementProgressBy(1);
                }
            }
            else if (message.what == 12) {
                this.activity.showCurrentCount();
            }
        }
    }
}
