/*
 * Loads the bookmarks of one backup file into the activity's list for display. The constructor
 * empties the list, and doInBackground parses the file. Each parsed bookmark reaches
 * onProgressUpdate through BookmarkLoadCallback and is appended one at a time. onPostExecute then
 * sends message 1 to the activity's handler and refreshes the adapter.
 */
package com.priveria.allbackup.bookmarks;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;

final class BookmarkLoadTask extends BaseAsyncTask {
    private BookmarkCallback callback;
    final AllBookmarksActivity activity;
    
    BookmarkLoadTask(final AllBookmarksActivity activity) {
        super();
        this.callback = new BookmarkLoadCallback(this);
        this.activity = activity;
        // The list is cleared here, on the UI thread, so a reload does not append duplicates.
        this.activity.items.clear();
        this.activity.adapter.notifyDataSetChanged();
    }
    
    /**
     * Only the first file is used. On failure, bookmarks already published stay in the list.
     */
    private Void loadBookmarks(final DocumentFile... array) {
        // An empty array throws here, outside the try, so that error goes to the caller and is not
        // logged.
        final DocumentFile file = array[0];
        try {
            BookmarkHelper.parseBookmarks(this.activity.getContentResolver().openInputStream(file.getUri()), this.callback);
            return null;
        }
        catch (Exception ex) {
            ex.printStackTrace();
            // A failed parse never reaches endDocument, so onFinished is called here by hand.
            this.callback.onFinished();
            return null;
        }
    }
    
    @Override
    protected final Object doInBackground(final Object[] array) {
        // The cast succeeds only when the argument array's runtime type is DocumentFile[], as when
        // execute is passed DocumentFile values.
        return this.loadBookmarks((DocumentFile[])array);
    }
    
    @Override
    protected final void onPostExecute(final Object o) {
        this.activity.handler.sendEmptyMessage(1);
        this.activity.adapter.notifyDataSetChanged();
    }
    
    @Override
    protected final void onProgressUpdate(final Object[] array) {
        final Bookmark bookmark = ((Bookmark[])array)[0];
        this.activity.items.add(bookmark);
        // Refreshing after every single bookmark lets the rows appear while parsing is still
        // running.
        this.activity.adapter.notifyDataSetChanged();
    }
}
