/*
 * Receives each bookmark as the XML parser reaches its closing tag, then onFinished at the end of
 * the document.
 */
package com.priveria.allbackup.bookmarks;

public interface BookmarkCallback {
    void onBookmark(Bookmark bookmark);
    
    void onFinished();
}
