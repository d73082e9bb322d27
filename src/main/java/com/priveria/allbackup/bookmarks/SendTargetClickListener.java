/*
 * Routes a choice from the two-item send list to the activity; the tapped position picks between a
 * Drive upload and a share of the one file given at construction.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

/**
 * Item 0 uploads the file to Drive only if it exists, and item 1 shares it. Other indices do nothing.
 */
final class SendTargetClickListener implements DialogInterface.OnClickListener {
    final BookmarkActivity activity;
    final DocumentFile file;

    SendTargetClickListener(final BookmarkActivity activity, final DocumentFile file) {
        this.activity = activity;
        this.file = file;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // which is the tapped list position, so the order of items in the list that uses this
        // listener must match these indices.
        if (which == 0) {
            if (this.file != null && this.file.exists()) {
                this.activity.startDriveUpload(3, this.file);
            }
        }
        else if (which == 1) {
            this.activity.shareFile(this.file);
        }
    }
}
