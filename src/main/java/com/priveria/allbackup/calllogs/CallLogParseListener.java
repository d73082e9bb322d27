/*
 * Callback for each parsed call log entry and the document's end.
 */
package com.priveria.allbackup.calllogs;

public interface CallLogParseListener {
    void onDocumentEnd();

    void onLogParsed(final CallLogEntry p0);
}
