/*
 * SAX handler that turns each log element into a CallLogEntry using the attribute names that
 * CallLogManager.toXml writes. startElement builds the entry into currentEntry, and the matching
 * endElement passes it to the listener. endDocument then signals completion, and each of these
 * steps does nothing for the listener when it is null.
 */
package com.priveria.allbackup.calllogs;

import org.xml.sax.Attributes;
import org.xml.sax.ext.DefaultHandler2;

public final class CallLogXmlHandler extends DefaultHandler2 {
    private CallLogParseListener listener;
    private CallLogEntry currentEntry;
    final CallLogManager manager;

    @Override
    public final void startDocument() {
    }

    public CallLogXmlHandler(final CallLogManager manager, final CallLogParseListener listener) {
        super();
        this.manager = manager;
        this.listener = listener;
    }

    @Override
    public final void endDocument() {
        if (this.listener != null) {
            this.listener.onDocumentEnd();
        }
    }

    @Override
    public final void endElement(final String uri, final String localName, final String qName) {
        // Other elements, such as the alllogs root, are ignored, so only complete log elements
        // reach the listener.
        if (localName.equals("log") && this.listener != null) {
            this.listener.onLogParsed(this.currentEntry);
        }
    }

    @Override
    public final void startElement(final String uri, final String localName, final String qName, final Attributes attributes) {
        if (localName.equals("log")) {
            this.currentEntry = new CallLogEntry();
            this.currentEntry.number = attributes.getValue("number");
            this.currentEntry.name = attributes.getValue("name");
            // A missing or non-numeric date, dur, type or new attribute throws
            // NumberFormatException and stops the parse. A missing number or name just leaves that
            // field null.
            this.currentEntry.date = new Long(attributes.getValue("date"));
            this.currentEntry.duration = new Long(attributes.getValue("dur"));
            this.currentEntry.type = new Integer(attributes.getValue("type"));
            this.currentEntry.isNew = new Integer(attributes.getValue("new"));
        }
    }
}
