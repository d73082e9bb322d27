/*
 * Holds one row's title and URL views, stored in the row's tag, so BookmarkAdapter.getView can
 * rebind without looking the views up again.
 */
package com.priveria.allbackup.bookmarks;

import android.widget.TextView;

final class BookmarkRowHolder {
    TextView titleView;
    TextView urlView;
    final BookmarkAdapter adapter;
    
    BookmarkRowHolder(final BookmarkAdapter adapter) {
        this.adapter = adapter;
    }
}
