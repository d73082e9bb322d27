/*
 * Passes each parsed bookmark to the load task's publishProgress, which BookmarkLoadTask handles
 * in onProgressUpdate. Once the task is cancelled, later bookmarks are dropped. onFinished does
 * nothing.
 */
package com.priveria.allbackup.bookmarks;

final class BookmarkLoadCallback implements BookmarkCallback {
    final BookmarkLoadTask task;
    
    BookmarkLoadCallback(final BookmarkLoadTask task) {
        this.task = task;
    }
    
    @Override
    public final void onFinished() {
    }
    
    @Override
    public final void onBookmark(final Bookmark bookmark) {
        if (!this.task.isCancelled()) {
            this.task.publishProgress(new Bookmark[] { bookmark });
        }
    }
}
