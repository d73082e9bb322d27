/*
 * Deletes the browser-provider bookmarks behind a progress dialog, then refreshes the count label.
 * The two string resources passed to the base class are its in-progress and success messages.
 * onBackground does the delete, and onFinish first runs the base class's handling and then updates
 * the label.
 */
package com.priveria.allbackup.bookmarks;

import android.app.Activity;
import android.text.Html;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.R;

final class DeleteBookmarksTask extends DialogTaskCallback {
    final DeleteConfirmListener parent;
    
    DeleteBookmarksTask(final DeleteConfirmListener parent, final Activity activity) {
        super(activity, R.string.bookmarks_deleting_messages, R.string.bookmarks_delete_messages_succeded);
        this.parent = parent;
    }
    
    @Override
    public final void onFinish() {
        super.onFinish();
        // The label is refreshed only while the activity is active. The total still includes
        // chromeCount, which deleting does not change.
        if (this.parent.activity.active) {
            this.parent.activity.currentCountText.setText(Html.fromHtml(this.parent.activity.getString(R.string.current_count, new Object[] { this.parent.activity.getString(R.string.app_bookmark), BookmarkHelper.getBookmarkCount(this.parent.activity.appContext) })));
        }
    }
    
    @Override
    public final void onBackground() {
        // Errors in the delete are logged inside BookmarkHelper and never reach this task.
        BookmarkHelper.deleteBrowserBookmarks(this.parent.activity.appContext);
    }
}
