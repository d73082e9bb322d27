/*
 * Reads the device call log through its content provider, saves it as an XML document and restores
 * entries from such documents. queryAll lists entries newest first and writeXmlFile serializes
 * them through toXml. backup joins these steps: it checks the count, creates the file, writes it
 * and records the file's URI in preferences. On restore, parseXml drives CallLogXmlHandler, which
 * passes each parsed entry to a listener; insertIfAbsent then adds only entries whose date matches
 * no existing row. One shared instance keeps the context from the first getInstance call.
 */
package com.priveria.allbackup.calllogs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.support.v4.provider.DocumentFile;
import android.util.Xml;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.xml.sax.SAXException;

public final class CallLogManager {
    private Context context;
    private static Uri contentUri;
    /**
     * queryAll looks columns up by name, so the order of this array does not affect how rows are
     * read.
     */
    public static final String[] projection;
    private long lastSyncTime;
    private static CallLogManager instance;

    static {
        CallLogManager.contentUri = CallLog.Calls.CONTENT_URI;
        projection = new String[] { "_id", "number", "name", "type", "new", "duration", "date" };
    }

    private CallLogManager(final Context context) {
        super();
        this.lastSyncTime = 0L;
        this.context = context;
    }

    /**
     * Synchronized so that concurrent first calls create only one instance. Later calls ignore
     * their context argument and return the instance bound to the first one.
     */
    public static synchronized CallLogManager getInstance(final Context context) {
        if (CallLogManager.instance == null) {
            CallLogManager.instance = new CallLogManager(context);
        }
        return CallLogManager.instance;
    }

    /**
     * Builds one self-closing log element, with the number and name escaped and the numeric fields
     * written in decimal. For example, date 1000 and type 1 give date="1000" type="1". The time
     * attribute is only human-readable; CallLogXmlHandler reads the timestamp back from date, and
     * the duration from dur.
     */
    public static String toXml(final CallLogEntry callLogEntry) {
        final String number = "number=\"" + BackupUtils.escapeXml(callLogEntry.number) + "\" ";
        final String time = "time=\"" + new Date(callLogEntry.date).toLocaleString() + "\" ";
        final String date = "date=\"" + callLogEntry.date + "\" ";
        final String type = "type=\"" + callLogEntry.type + "\" ";
        final String name = "name=\"" + BackupUtils.escapeXml(callLogEntry.name) + "\" ";
        final String isNew = "new=\"" + callLogEntry.isNew + "\" ";
        final String duration = "dur=\"" + callLogEntry.duration + "\" ";
        return "<log " + number + time + date + type + name + isNew + duration + "/>";
    }

    /**
     * Keeps the entries whose number normalizes to the same string as the given number, so
     * formatting differences that normalizeNumber removes do not block a match. It returns a new
     * list, which is empty when nothing matches, and leaves the input unchanged.
     */
    public static ArrayList<CallLogEntry> filterByNumber(final ArrayList<CallLogEntry> list, final String number) {
        final ArrayList<CallLogEntry> matches = new ArrayList<CallLogEntry>();
        for (final CallLogEntry callLogEntry : list) {
            if (CallLogFormatter.normalizeNumber(callLogEntry.number).equals(CallLogFormatter.normalizeNumber(number))) {
                matches.add(callLogEntry);
            }
        }
        return matches;
    }

    /**
     * Groups entries by normalized number. The first entry seen for a key supplies the number and
     * name shown, and later entries only raise the count; three calls to one number give one
     * summary with count 3. LinkedHashMap keeps keys in the order they were first seen, so the
     * newest-first list from queryAll orders summaries by most recent call.
     */
    public static void addToSummary(final LinkedHashMap<String, CallLogSummary> linkedHashMap, final CallLogEntry callLogEntry) {
        if (linkedHashMap.containsKey(CallLogFormatter.normalizeNumber(callLogEntry.number))) {
            final CallLogSummary callLogSummary = linkedHashMap.get(CallLogFormatter.normalizeNumber(callLogEntry.number));
            ++callLogSummary.count;
        }
        else {
            final CallLogSummary summary = new CallLogSummary();
            summary.count = 1;
            summary.number = callLogEntry.number;
            summary.name = callLogEntry.name;
            linkedHashMap.put(CallLogFormatter.normalizeNumber(callLogEntry.number), summary);
        }
    }

    /**
     * Returns false without writing when the document does not exist. Mode "wt" truncates the
     * file, so a shorter backup leaves no old content behind. The count attribute in the header is
     * what readLogCount parses later.
     */
    private boolean writeXmlFile(final DocumentFile documentFile, final ArrayList<CallLogEntry> list) {
        boolean written = false;
        if (documentFile.exists()) {
            final StringBuilder sb = new StringBuilder();
            OutputStream openOutputStream = null;
            try {
                openOutputStream = this.context.getContentResolver().openOutputStream(documentFile.getUri(), "wt");
                sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                sb.append("<alllogs count=\"" + list.size() + "\">\n\t");
                final Iterator<CallLogEntry> iterator = list.iterator();
                int n = 0;
                while (iterator.hasNext()) {
                    sb.append(toXml(iterator.next()));
                    sb.append("\n\t");
                    ++n;
                    // write out the buffered entries every 100 logs
                    if (n == 100) {
                        openOutputStream.write(sb.toString().getBytes("UTF-8"));
                        sb.delete(0, sb.length());
                        n = 0;
                    }
                }
                // The remaining entries (fewer than 100) and the closing tag are written last. For
                // example, 250 entries give two writes of 100, then 50 entries plus the closing
                // tag.
                openOutputStream.write(sb.append("</alllogs>").toString().getBytes());
                openOutputStream.flush();
                openOutputStream.close();
                // Set only after every write and the close succeed. Any IOException along the way
                // leaves the result false.
                written = true;
            }
            catch (FileNotFoundException ex) {
                ex.printStackTrace();
            }
            catch (IOException ex2) {
                ex2.printStackTrace();
            }
            finally {
                try {
                    if (openOutputStream != null) openOutputStream.close();
                }
                catch (IOException ex3) {
                    ex3.printStackTrace();
                }
            }
        }
        return written;
    }

    /**
     * Scans lines until one starts with the alllogs header, then takes the text between the first
     * quote and the closing quote-bracket, so <alllogs count="250"> gives 250. The result is 0
     * when no such line exists or reading fails. A count that is not numeric throws
     * NumberFormatException, which is not caught here. The header must start its own line, as
     * writeXmlFile writes it.
     */
    public final int readLogCount(final DocumentFile documentFile) {
        int count = 0;
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new InputStreamReader(this.context.getContentResolver().openInputStream(documentFile.getUri())));
            String line = bufferedReader.readLine();
            while (true) {
                if (line == null) {
                    count = 0;
                    break;
                }
                if (line.startsWith("<alllogs count=\"")) {
                    count = new Integer(line.substring(line.indexOf("\"") + 1, line.indexOf("\">")));
                    break;
                }
                line = bufferedReader.readLine();
            }
            bufferedReader.close();
            return count;
        }
        catch (IOException e) {
            e.printStackTrace();
        }
        finally {
            try {
                if (bufferedReader != null) bufferedReader.close();
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns an empty list when the provider gives a null cursor or no rows. The cursor is closed
     * once every row has been copied.
     */
    public final ArrayList<CallLogEntry> queryAll() {
        final ArrayList<CallLogEntry> list = new ArrayList<CallLogEntry>();
        final Cursor query = this.context.getContentResolver().query(CallLogManager.contentUri, CallLogManager.projection, null, null, "date DESC");
        if (query != null) {
            if (query.getCount() > 0) {
                while (query.moveToNext()) {
                    final CallLogEntry callLogEntry = new CallLogEntry();
                    callLogEntry.number = query.getString(query.getColumnIndex("number"));
                    callLogEntry.name = query.getString(query.getColumnIndex("name"));
                    callLogEntry.type = query.getInt(query.getColumnIndex("type"));
                    callLogEntry.date = query.getLong(query.getColumnIndex("date"));
                    callLogEntry.isNew = query.getInt(query.getColumnIndex("new"));
                    callLogEntry.duration = query.getLong(query.getColumnIndex("duration"));
                    list.add(callLogEntry);
                }
            }
            query.close();
            return list;
        }
        return list;
    }

    /**
     * Parsing runs synchronously on the calling thread. The listener gets each log as its element
     * closes and onDocumentEnd at the end, and malformed XML surfaces as SAXException.
     */
    public final void parseXml(final InputStream inputStream, final CallLogParseListener callLogParseListener) throws IOException, SAXException {
        Xml.parse(inputStream, Xml.Encoding.UTF_8, new CallLogXmlHandler(this, callLogParseListener));
    }

    /**
     * Only _id is requested because just the number of rows matters. A null cursor counts as 0.
     */
    public final int countLogs() {
        final Cursor query = this.context.getContentResolver().query(CallLogManager.contentUri, new String[] { "_id" }, null, null, "date DESC");
        if (query != null) {
            final int count = query.getCount();
            query.close();
            return count;
        }
        return 0;
    }

    /**
     * A row counts as a duplicate when its millisecond date equals the entry's date exactly,
     * whatever its number. Returns true only when the insert yields a URI. It returns false when
     * the entry was skipped or the insert returned null, and a null cursor is treated as no match.
     */
    public final boolean insertIfAbsent(final CallLogEntry callLogEntry) {
        final long date = callLogEntry.date;
        final Cursor query = this.context.getContentResolver().query(CallLogManager.contentUri, new String[] { "_id" }, "date=" + date, null, "date DESC");
        int count;
        if (query != null) {
            count = query.getCount();
            query.close();
        }
        else {
            count = 0;
        }
        if (count <= 0) {
            final ContentValues contentValues = new ContentValues();
            contentValues.put("number", callLogEntry.number);
            contentValues.put("name", callLogEntry.name);
            contentValues.put("type", callLogEntry.type);
            contentValues.put("new", callLogEntry.isNew);
            contentValues.put("duration", callLogEntry.duration);
            contentValues.put("date", callLogEntry.date);
            return this.context.getContentResolver().insert(CallLogManager.contentUri, contentValues) != null;
        }
        return false;
    }

    /**
     * Deletes every call log row and returns how many rows the provider reports as removed.
     */
    public final int deleteAll() {
        return this.context.getContentResolver().delete(CallLogManager.contentUri, null, null);
    }

    /**
     * When the call log is empty, no file is created and the method returns false. The file's URI
     * is saved as the last auto backup only after writeXmlFile reports success.
     */
    public final boolean backup() {
        final String fileName = "auto_calllogs_" + BackupUtils.getTimestamp(this.context) + ".xml";
        if (this.countLogs() != 0) {
            final DocumentFile backupFile = BackupUtils.createBackupFile(this.context, fileName, 2);
            if (backupFile != null && backupFile.exists()) {
                final boolean written = this.writeXmlFile(backupFile, this.queryAll());
                if (written) {
                    AppPreferences.getInstance(this.context).setLastAutoBackupCallLogsFile(backupFile.getUri().toString());
                }
                return written;
            }
        }
        return false;
    }
}
