/*
 * When the delete dialog is confirmed, wraps a new DeleteBookmarksTask in a TaskHolder and a
 * ProgressTask and executes it with no parameters. Each confirmation therefore starts its own
 * deletion.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;

import com.priveria.allbackup.ProgressTask;
import com.priveria.allbackup.TaskHolder;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkActivity activity;
    
    DeleteConfirmListener(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        new ProgressTask(new TaskHolder(new DeleteBookmarksTask(this, this.activity))).execute(new Void[0]);
    }
}
