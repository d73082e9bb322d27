package com.priveria.allbackup.bookmarks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Xml;

import com.priveria.allbackup.restore.BackupUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.SAXException;

/**
 * Reads, counts, inserts, deletes and serializes bookmarks through two content providers, the
 * browser URI and the Chrome URI, and parses backup XML back into Bookmark objects. Each insert
 * method adds a row only when no bookmark with the same title and URL exists there. The static
 * chromeCount is shared state: getBookmarkCount includes Chrome bookmarks only as of the last
 * successful refreshChromeCount, and until then it adds 0.
 */
public final class BookmarkHelper {
    public static Uri browserUri;
    public static Uri chromeUri;
    // Chrome bookmark count, added to the browser bookmark count
    public static int chromeCount = 0;
    
    static {
        // Both URIs are fixed once, when the class loads. Every query, insert and delete in this
        // class goes through one of them.
        chromeUri = Uri.parse("content://com.android.chrome.browser/bookmarks");
        browserUri = Uri.parse("content://browser/bookmarks");
    }
    
    /**
     * Counts browser rows with bookmark=1, then adds chromeCount, which only refreshChromeCount
     * sets. A null cursor counts as zero. Example: 12 browser rows plus chromeCount 3 returns 15.
     */
    public static int getBookmarkCount(final Context context) {
        Cursor cursor = context.getContentResolver().query(browserUri, new String[] { "_id" }, "bookmark=1", null, null);
        int n = 0;
        if (cursor != null) {
            n = cursor.getCount();
            cursor.close();
        }
        return n + BookmarkHelper.chromeCount;
    }
    
    /**
     * Reads the total stored in a backup file's header without parsing the XML. It scans line by
     * line for a line that starts with the allBookmarks count prefix, and it stops at the first
     * match. For example, <allBookmarks count="42"> yields 42. It returns 0 when no line matches
     * or when reading throws an IOException. The header must begin its own line, and the closing
     * quote must be followed directly by the bracket.
     */
    public static int readCountFromFile(final Context context, final DocumentFile documentFile) {
        int count = 0;
        try {
            final BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(context.getContentResolver().openInputStream(documentFile.getUri())));
            String line = bufferedReader.readLine();
            while (line != null) {
                if (line.startsWith("<allBookmarks count=\"")) {
                    // The first quote in the line is the one after count=, because the prefix
                    // holds no earlier quote. The substring therefore spans exactly the digits up
                    // to the quote-bracket pair.
                    count = new Integer(line.substring(line.indexOf("\"") + 1, line.indexOf("\">")));
                    break;
                }
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        return count;
    }
    
    /**
     * Adds one bookmark to the browser provider. If a bookmark row with the same title and URL
     * already exists, it skips the insert and returns null. Otherwise it returns the URI that the
     * resolver gives for the new row.
     */
    public static Uri insertBrowserBookmark(final Context context, final Bookmark bookmark) {
        Uri rowUri = null;
        final Cursor query = context.getContentResolver().query(BookmarkHelper.browserUri, new String[] { "_id" }, "title=? AND url=? AND bookmark=1", new String[] { bookmark.title, bookmark.url }, null);
        // A null cursor counts as no duplicate.
        int count = 0;
        if (query != null) {
            count = query.getCount();
            query.close();
        }
        if (count == 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("title", bookmark.title);
            contentValues.put("url", bookmark.url);
            // created and date are written only when positive, so a value of 0 leaves those
            // columns to the provider's defaults.
            if (bookmark.created > 0L) {
                contentValues.put("created", bookmark.created);
            }
            if (bookmark.date > 0L) {
                contentValues.put("date", bookmark.date);
            }
            contentValues.put("visits", bookmark.visits);
            // The bookmark column takes entryFlag, which both readers in this package set to 1.
            // That keeps restored rows matching the bookmark=1 filter used by every query here.
            contentValues.put("bookmark", bookmark.entryFlag);
            if (bookmark.favicon != null) {
                contentValues.put("favicon", bookmark.favicon);
            }
            if (bookmark.thumbnail != null) {
                contentValues.put("thumbnail", bookmark.thumbnail);
            }
            // The image and folder columns are written only when present. Null bytes and an empty
            // folder name are left out rather than stored.
            if (!TextUtils.isEmpty(bookmark.folder)) {
                contentValues.put("folder", bookmark.folder);
            }
            rowUri = context.getContentResolver().insert(BookmarkHelper.browserUri, contentValues);
        }
        return rowUri;
    }
    
    /**
     * Applies the same duplicate check and the same column rules as insertBrowserBookmark, but
     * against the Chrome provider URI.
     */
    public static Uri insertChromeBookmark(final Context context, final Bookmark bookmark) {
        Uri rowUri = null;
        final Cursor query = context.getContentResolver().query(BookmarkHelper.chromeUri, new String[] { "_id" }, "title=? AND url=? AND bookmark=1", new String[] { bookmark.title, bookmark.url }, null);
        // A null cursor counts as no duplicate.
        int count = 0;
        if (query != null) {
            count = query.getCount();
            query.close();
        }
        if (count == 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("title", bookmark.title);
            contentValues.put("url", bookmark.url);
            if (bookmark.created > 0L) {
                contentValues.put("created", bookmark.created);
            }
            if (bookmark.date > 0L) {
                contentValues.put("date", bookmark.date);
            }
            contentValues.put("visits", bookmark.visits);
            contentValues.put("bookmark", bookmark.entryFlag);
            if (bookmark.favicon != null) {
                contentValues.put("favicon", bookmark.favicon);
            }
            if (bookmark.thumbnail != null) {
                contentValues.put("thumbnail", bookmark.thumbnail);
            }
            if (!TextUtils.isEmpty(bookmark.folder)) {
                contentValues.put("folder", bookmark.folder);
            }
            rowUri = context.getContentResolver().insert(BookmarkHelper.chromeUri, contentValues);
        }
        return rowUri;
    }
    
    /**
     * Builds a Bookmark from the cursor's current row. title, url, date and visits are always
     * read. folder, created and the two images are read only when their column exists.
     */
    private static Bookmark readBookmark(final Cursor cursor, final boolean loadImages) {
        final Bookmark bookmark = new Bookmark();
        bookmark.entryFlag = 1;
        bookmark.title = cursor.getString(cursor.getColumnIndex("title"));
        if (cursor.getColumnIndex("folder") != -1) {
            bookmark.folder = cursor.getString(cursor.getColumnIndex("folder"));
        }
        bookmark.url = cursor.getString(cursor.getColumnIndex("url"));
        if (cursor.getColumnIndex("created") != -1) {
            bookmark.created = cursor.getLong(cursor.getColumnIndex("created"));
        }
        else {
            // A cursor without a created column, such as the one from the narrowed browser query,
            // stamps the bookmark with the current time. This keeps created positive, so it is
            // still written on restore.
            bookmark.created = System.currentTimeMillis();
        }
        bookmark.date = cursor.getLong(cursor.getColumnIndex("date"));
        bookmark.visits = cursor.getInt(cursor.getColumnIndex("visits"));
        if (loadImages) {
            try {
                if (cursor.getColumnIndex("favicon") != -1) {
                    bookmark.favicon = cursor.getBlob(cursor.getColumnIndex("favicon"));
                }
                if (cursor.getColumnIndex("thumbnail") != -1) {
                    bookmark.thumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
                }
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return bookmark;
    }
    
    /**
     * Collects bookmark rows from the browser provider first and then from the Chrome provider,
     * appending both to one list in that order. A failing Chrome query is logged and adds nothing,
     * and an empty result is an empty list.
     */
    public static List<Bookmark> getAllBookmarks(final Context context) {
        final ArrayList<Bookmark> list = new ArrayList<Bookmark>();
        Cursor query;
        try {
            query = context.getContentResolver().query(BookmarkHelper.browserUri, null, "bookmark=1", null, null);
        }
        catch (Exception ex) {
            // This fallback asks only for the columns that readBookmark reads unconditionally,
            // plus created. Because of that, folder, favicon and thumbnail stay unset for these
            // rows.
            query = context.getContentResolver().query(BookmarkHelper.browserUri, new String[] { "title", "url", "created", "date", "visits" }, "bookmark=1", null, null);
        }
        int browserCount = 0;
        if (query != null) {
            final int count = query.getCount();
            // icons and thumbnails are only read for at most 50 bookmarks in total
            boolean loadImages = false;
            if (count <= 50) {
                loadImages = true;
            }
            while (query.moveToNext()) {
                list.add(readBookmark(query, loadImages));
            }
            browserCount = count;
            query.close();
        }
        Cursor chromeQuery = null;
        try {
            chromeQuery = context.getContentResolver().query(BookmarkHelper.chromeUri, null, "bookmark=1", null, null);
        }
        catch (Exception ex2) {
            ex2.printStackTrace();
            chromeQuery = null;
        }
        if (chromeQuery != null) {
            boolean loadChromeImages = false;
            // The image limit also counts the browser rows. For example, 30 browser rows load
            // their images, but 30 browser plus 25 Chrome rows makes 55, so none of the Chrome
            // rows load images.
            if (browserCount + chromeQuery.getCount() <= 50) {
                loadChromeImages = true;
            }
            while (chromeQuery.moveToNext()) {
                list.add(readBookmark(chromeQuery, loadChromeImages));
            }
            chromeQuery.close();
        }
        return list;
    }
    
    /**
     * Parses the stream as UTF-8. BookmarkXmlHandler hands each bookmark to the callback as its
     * element closes, and parse and I/O errors go to the caller.
     */
    public static void parseBookmarks(final InputStream inputStream, final BookmarkCallback bookmarkCallback) throws IOException, SAXException {
        final BookmarkXmlHandler bookmarkXmlHandler = new BookmarkXmlHandler(bookmarkCallback);
        Xml.parse(inputStream, Xml.Encoding.UTF_8, bookmarkXmlHandler);
    }
    
    /**
     * On a null cursor or an exception, chromeCount keeps its previous value.
     */
    public static void refreshChromeCount(final Context context) {
        try {
            final Cursor query = context.getContentResolver().query(BookmarkHelper.chromeUri, new String[] { "_id" }, "bookmark=1", null, null);
            if (query != null) {
                // Only a non-null cursor overwrites the shared count. The value then stays in
                // effect until the next successful refresh.
                BookmarkHelper.chromeCount = query.getCount();
                query.close();
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Deletes only bookmark rows of the browser provider. Chrome bookmarks and chromeCount are
     * untouched, and failures are only logged.
     */
    public static void deleteBrowserBookmarks(final Context context) {
        try {
            context.getContentResolver().delete(BookmarkHelper.browserUri, "bookmark=1", null);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    /**
     * Writes one bookmark as a self-closing bookmark element, with attribute names that
     * BookmarkXmlHandler reads back. Text fields go through BackupUtils.escapeXml, and numbers are
     * written as decimal text. favicon is written as Base64 under the name icon, and thumbnail as
     * Base64 under its own name. A null image is left out. entryFlag is not written, because the
     * reader sets it to 1 again. For example, visits 3, date 0 and no images give visits="3"
     * date="0" and no icon or thumbnail attribute.
     */
    public static String bookmarkToXml(final Bookmark bookmark) {
        final StringBuilder sb = new StringBuilder();
        sb.append("<bookmark ");
        sb.append("title=\"" + BackupUtils.escapeXml(bookmark.title) + "\" ");
        sb.append("folder=\"" + BackupUtils.escapeXml(bookmark.folder) + "\" ");
        sb.append("visits=\"" + bookmark.visits + "\" ");
        sb.append("date=\"" + bookmark.date + "\" ");
        sb.append("url=\"" + BackupUtils.escapeXml(bookmark.url) + "\" ");
        sb.append("created=\"" + bookmark.created + "\" ");
        if (bookmark.favicon != null) {
            sb.append("icon=\"" + new String(Base64.encodeBase64(bookmark.favicon)) + "\" ");
        }
        if (bookmark.thumbnail != null) {
            sb.append("thumbnail=\"" + new String(Base64.encodeBase64(bookmark.thumbnail)) + "\" ");
        }
        sb.append("/>");
        return sb.toString();
    }
}
