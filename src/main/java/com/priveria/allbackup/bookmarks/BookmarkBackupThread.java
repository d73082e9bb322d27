package com.priveria.allbackup.bookmarks;

import java.util.List;

/**
 * Writes the bookmarks to backupFile off the UI thread. Progress and completion are reported to
 * messageHandler.
 */
final class BookmarkBackupThread extends Thread {
    final BookmarkActivity activity;
    final List bookmarks;
    
    BookmarkBackupThread(final BookmarkActivity activity, final List bookmarks) {
        this.activity = activity;
        this.bookmarks = bookmarks;
    }
    
    @Override
    public final void run() {
        this.activity.writeBookmarksXml(this.activity.backupFile, this.bookmarks, this.activity.messageHandler);
    }
}
