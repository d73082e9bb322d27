/*
 * Mutable holder for one bookmark, filled from a provider cursor or from backup XML and written
 * back by BookmarkHelper.
 */
package com.priveria.allbackup.bookmarks;

public final class Bookmark {
    public long created;
    public long date;
    public byte[] favicon;
    public int entryFlag;
    public String folder;
    public String title;
    public byte[] thumbnail;
    public String url;
    public int visits;
}
