/*
 * Counts the device bookmarks off the UI thread and stores the total in the activity's
 * bookmarkCount field. Only then does it post message 12, which makes the message handler call
 * showCurrentCount on its own thread.
 */
package com.priveria.allbackup.bookmarks;

final class BookmarkCountThread extends Thread {
    final BookmarkActivity activity;
    
    BookmarkCountThread(final BookmarkActivity activity) {
        this.activity = activity;
    }
    
    @Override
    public final void run() {
        this.activity.bookmarkCount = BookmarkHelper.getBookmarkCount(this.activity.appContext);
        this.activity.messageHandler.sendEmptyMessage(12);
    }
}
