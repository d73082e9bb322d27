/*
 * SAX handler that turns each bookmark element of a backup file into a Bookmark. It passes that
 * bookmark to the callback when the element closes, then calls onFinished at the end of the
 * document. Other elements are ignored. currentBookmark carries the object from its start tag to
 * its end tag. With a null callback, bookmarks are still built but nothing is reported.
 */
package com.priveria.allbackup.bookmarks;

import org.apache.commons.codec.binary.Base64;
import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public final class BookmarkXmlHandler extends DefaultHandler2 {
    private BookmarkCallback callback;
    private Bookmark currentBookmark;
    
    public BookmarkXmlHandler(final BookmarkCallback bookmarkCallback) {
        this.callback = bookmarkCallback;
    }
    
    @Override
    public final void startDocument() {
    }
    
    @Override
    public final void endDocument() {
        if (this.callback != null) {
            this.callback.onFinished();
        }
    }
    
    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if (localName.equals("bookmark")) {
            this.currentBookmark = new Bookmark();
            this.currentBookmark.entryFlag = 1;
            this.currentBookmark.title = attributes.getValue("title");
            this.currentBookmark.folder = attributes.getValue("folder");
            this.currentBookmark.url = attributes.getValue("url");
            // date and visits are required. A missing attribute gives null, and the Long and
            // Integer constructors then throw NumberFormatException, which ends the parse.
            this.currentBookmark.date = new Long(attributes.getValue("date"));
            this.currentBookmark.visits = new Integer(attributes.getValue("visits"));
            // created is optional and stays 0 when absent. The insert methods then leave that
            // column out of the row.
            if (attributes.getValue("created") != null) {
                this.currentBookmark.created = new Long(attributes.getValue("created"));
            }
            final String icon = attributes.getValue("icon");
            if (icon != null) {
                // The icon attribute maps back to the favicon field, which reverses bookmarkToXml.
                this.currentBookmark.favicon = Base64.decodeBase64(icon.getBytes());
            }
            final String thumbnail = attributes.getValue("thumbnail");
            if (thumbnail != null) {
                this.currentBookmark.thumbnail = Base64.decodeBase64(thumbnail.getBytes());
            }
        }
    }
    
    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        if (localName.equals("bookmark") && this.callback != null) {
            this.callback.onBookmark(this.currentBookmark);
        }
    }
}
