/*
 * Moves SMS between the content resolver's sms table and an XML backup format. Exports call
 * queryAllMessages or querySmsByThreads, which clear the contact-name cache, then writeBackup,
 * which serialises each message with toXml; toXml fills the cache through lookupContactName.
 * readBackup parses a backup into SmsMessage objects for an SmsReadCallback, and getLastMessageId
 * with isNotDuplicate lets a caller skip messages already stored before insertMessage adds them.
 * One shared instance holds the context and the cache.
 */
package com.priveria.allbackup.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;
import android.util.Log;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SmsProvider {
    /**
     * Process-wide instance: getInstance keeps the context from its first call, and later calls
     * ignore their argument.
     */
    private static SmsProvider instance;
    public static Uri smsUri = Uri.parse("content://sms");
    /**
     * Cache from address to contact name filled by toXml, so each distinct address is looked up
     * once per export.
     */
    private LinkedHashMap<String, String> contactNames = new LinkedHashMap<String, String>();
    private Context context;

    private SmsProvider(Context c) {
        context = c;
    }

    public static synchronized SmsProvider getInstance(Context c) {
        if (instance == null) {
            instance = new SmsProvider(c);
        }
        return instance;
    }

    /**
     * Missing attributes come back as empty strings. date, type and read are parsed in order
     * inside one try, so a missing date leaves all three at 0, while a bad read keeps the date and
     * type already parsed.
     */
    private static SmsMessage parseMessage(StringBuilder sb) {
        SmsMessage message = new SmsMessage();
        String text = sb.toString();
        message.body = extractAttribute(text, "body");
        message.address = extractAttribute(text, "address");
        message.serviceCenter = extractAttribute(text, "service_center");
        try {
            message.date = Long.parseLong(extractAttribute(text, "date"));
            message.type=Integer.parseInt(extractAttribute(text, "type"));
            message.read=Integer.parseInt(extractAttribute(text, "read"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return message;
    }

    private static String extractAttribute(String message, String name) {
        // Captures the text between name=" and the next quote, first occurrence only; for
        // address="555" and the name address it yields 555. No match returns an empty string.
        String regExp="(?<="+name+"=\")[^\"]*(?=\")";
        Pattern pattern = Pattern.compile(regExp);
        Matcher matcher = pattern.matcher(message);
        String result="";
        if (matcher.find()) {
            String t = matcher.group(0);
            // &amp; is replaced last, so the text &amp;lt; becomes &lt; rather than <.
            result = TextUtils.isEmpty(t) ? "" :
                t.replaceAll("&lt;","<").replaceAll("&gt;", ">")
                    .replaceAll("&apos;", "'")
                    .replaceAll  ("&quot;","\"").replaceAll("&amp;","&");
        }
        return result;

    }

    /**
     * Reads a backup line by line and joins an sms element that spans several lines with \n before
     * parsing it. onReadFinished runs after the last line or after a cancellation; an IOException
     * prints its trace and skips it.
     */
    public static void readBackup(InputStream is, SmsReadCallback readCallback) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            StringBuilder sb = new StringBuilder();
            while ((line = reader.readLine()) != null) {
                // The XML declaration and the allsms open and close tags carry no message data and
                // are skipped.
                if(line.contains("<allsms") || line.contains("</allsms>") ||
                        line.contains("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"))
                    continue;
                // A line that opens an sms element discards any partial buffer; if it also ends
                // with /> the element is complete and is parsed at once.
                if (line.startsWith("\t<sms") || line.startsWith("<sms")) {
                    // a new message element starts
                    sb.delete(0, sb.length());
                    if(line.endsWith("/>")) {
                        readCallback.onMessage(parseMessage(sb.append(line)));
                        sb.delete(0, sb.length());
                    } else {
                        sb.append(line);
                    }
                } else if(line.endsWith("/>")) {
                        readCallback.onMessage(parseMessage(sb.append("\n" + line)));
                        sb.delete(0, sb.length());
                } else {
                    sb.append("\n" + line);
                }
                // Cancellation is polled after every line, so reading stops within one line of
                // isCancelled returning true.
                if(readCallback.isCancelled())
                    break;
            }
            readCallback.onReadFinished();
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the list as one allsms document to an existing document file opened with mode wt,
     * which truncates old content. Returns true only when every write and the close succeed, and
     * false without writing when the file is missing. messages must be non-null; backupToFile
     * calls this only after a non-zero count.
     */
    private boolean writeBackup(DocumentFile file, ArrayList<SmsMessage> messages) {
        boolean result = false;
        if (file.exists()) {
            StringBuilder s = new StringBuilder();
            OutputStream os = null;
            try {
                os = context.getContentResolver().openOutputStream(file.getUri(), "wt");
                s.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
                // readBackupCount later parses the count back from this line.
                s.append("<allsms count=\"" + messages.size() + "\">\n\t");
                int counter = 0;
                for(SmsMessage m : messages) {
                    s.append(toXml(m));
                    s.append("\n\t");
                    counter++;
                    // Every 500 messages the buffer is written as UTF-8 and cleared to bound
                    // memory, so 1200 messages go out as 500, then 500, then the last 200 with the
                    // closing tag.
                    if(counter == 500) {
                        os.write(s.toString().getBytes("UTF-8"));
                        s.delete(0, s.length());
                        counter = 0;
                    }
                }
                s.append("</allsms>");
                os.write(s.toString().getBytes("UTF-8"));
                os.flush();
                os.close();
                result = true;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (os != null) os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Returns the count from the first line starting with <allsms count=" and stops reading there;
     * <allsms count="42"> gives 42. No such line, or an IOException, gives 0.
     */
    public final int readBackupCount(DocumentFile file) {
        int count = 0;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                context.getContentResolver().openInputStream(
                        file.getUri())));
            String line = reader.readLine();
            while(line != null) {
                if(line.startsWith("<allsms count=\"")) {
                    count = new Integer(line.substring(line.indexOf("\"") + 1,
                            line.indexOf("\">")));
                    break;
                }
                line = reader.readLine();
            }
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) reader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return count;
    }

    /**
     * Returns thread_id from the first row at messageUri, or -1 when the cursor is null or empty.
     */
    public final long getThreadId(Uri messageUri) {
        long result = -1;
        String[] projection = new String[] {
            "thread_id"
        };
        Cursor c = context.getContentResolver().query(
            messageUri, projection, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                result = c.getLong(0);
            }
            c.close();
        }
        return result;
    }

    /**
     * The whole query is placed in the single projection string: sms rows with an address and a
     * non-zero thread_id are grouped by thread_id, with count(1) as count, ordered by date
     * descending. The trailing -- makes any SQL the provider appends after the projection into a
     * comment.
     */
    public final Cursor queryConversations() {
        String sql = " * , count(1) count from sms where address is not null and thread_id <> 0 group by thread_id  order by date desc--";
        return context.getContentResolver().query(smsUri, new String[] { sql }, null, null, null);
    }

    /**
     * Also sets message.contactName, from the cache or from lookupContactName, and stores new
     * lookups. time is a locale display string; date holds the epoch milliseconds that
     * parseMessage reads back.
     */
    public final String toXml(SmsMessage message) {
        if(contactNames.containsKey(message.address))
            message.contactName = contactNames.get(message.address);
        else {
            message.contactName = lookupContactName(message.address);
            contactNames.put(message.address, message.contactName);
        }
        String text =
                    "<sms " + "address=\"" + BackupUtils.escapeXml(message.address) + "\" " +
                    "time=\"" + new Date(message.date).toLocaleString() + "\" " +
                    "date=\"" + message.date + "\" " +
                    "type=\"" + message.type + "\" " +
                    "body=\"" + BackupUtils.escapeXml(message.body) + "\" " +
                    "read=\"" + message.read + "\" " +
                    "service_center=\"" + BackupUtils.escapeXml(message.serviceCenter) + "\" " +
                    "name=\"" + BackupUtils.escapeXml(message.contactName) + "\" " +
                    "/>";
        return text;
    }

    /**
     * When several contacts match, the first row's display name wins. A null username also returns
     * an empty string before any query.
     */
    public final String lookupContactName(String username) {
        ContentResolver resolver = context.getContentResolver();
        Uri phoneContactsUri = android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
        String[] phoneProjection=new String[] {ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};
        // match phone numbers ending with the same last nine digits; an address without digits matches none
        if (TextUtils.isEmpty(PhoneNumberNormalizer.lastNineDigits(username)))
            return "";
        // For "+1 (555) 123-4567" the selection becomes data1 LIKE '%551234567'.
        String selection="data1 LIKE '%"+PhoneNumberNormalizer.lastNineDigits(username)+"'";
        Log.e(selection,selection);
        Cursor phonesCursor = resolver.query(phoneContactsUri, phoneProjection, selection, null, null);
        String contactName = "";
        if (phonesCursor != null && phonesCursor.getCount() > 0) {
            phonesCursor.moveToFirst();
            contactName = phonesCursor.getString(phonesCursor.getColumnIndex("display_name"));
            phonesCursor.close();
        } else {
            if (phonesCursor != null) {
                phonesCursor.close();
            }
            contactName = ""; // no matching contact found
        }
        return contactName;
    }

    /**
     * Loads the messages of the selected conversations, newest first, and clears the name cache so
     * the export that follows looks names up again. Returns null, not an empty list, when no row
     * matches.
     */
    public final ArrayList<SmsMessage> querySmsByThreads(List<ConversationItem> threads) {
        String threadIds = "(";
        ArrayList<SmsMessage> messages = null;
        contactNames.clear();
        for(ConversationItem item : threads) {
            if(item.selected)
                threadIds += item.threadId + ",";
        }
        // Drops the trailing comma: "(3,7," becomes "(3,7" and then "(3,7)". With none selected
        // it stays "(" and becomes "()", which matches no row.
        if (threadIds.endsWith(","))
            threadIds = threadIds.substring(0, threadIds.length() - 1);
        threadIds = threadIds + ")";
        Cursor cursor = context.getContentResolver().query(smsUri, null,
                "thread_id IN " + threadIds, null, "date desc");
        if(cursor.getCount() > 0) {
            messages = new ArrayList<SmsMessage>();
            while (cursor.moveToNext()) {
                // contactName stays unset here; toXml fills it during export.
                SmsMessage message = new SmsMessage();
                message.address = cursor.getString(cursor.getColumnIndex("address"));
                message.body = cursor.getString(cursor.getColumnIndex("body"));
                message.serviceCenter = cursor.getString(cursor.getColumnIndex("service_center"));
                message.date = cursor.getLong(cursor.getColumnIndex("date"));
                message.read=cursor.getInt(cursor.getColumnIndex("read"));
                message.type=cursor.getInt(cursor.getColumnIndex("type"));
                messages.add(message);
            };
        }
        cursor.close();
        return messages;
    }

    /**
     * Only thread ids above 0 are used. The row carries the given address and thread id, read 1,
     * type 1 and the current time; a null insert URI skips the delete, and any exception is
     * printed and swallowed.
     */
    public final void createEmptyThread(String address,long threadId){
        if (threadId>0) {
            ContentValues values = new ContentValues();
            values.put("address", address);
            values.put("body","");
            values.put("date",  (new Date()).getTime());
            values.put("read", 1);
            values.put("type", 1);
            values.put("thread_id", threadId);
            try {
                // insert a placeholder message and remove it again
                Uri uri = context.getContentResolver().insert(smsUri,values );
                if (null != uri)
                    context.getContentResolver().delete(uri,null,null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Returns false when a row with the same address and date exists at or below lastId, so rows
     * inserted after lastId was taken are not compared. For lastId 120 and an existing row 57 with
     * the same address and date, it returns false; a negative lastId skips the query and returns
     * true.
     */
    public final boolean isNotDuplicate(SmsMessage message, long lastId) {
        if (lastId >= 0) {
            String date = String.valueOf(message.date);
            String address = message.address;
            // address is passed as a bound argument, while lastId and date are numbers written
            // into the text.
            String selection = "_id<=" + lastId +" AND address=? AND date=" + date;
            Log.e(selection, selection);
            Cursor c = context.getContentResolver().query(smsUri, new String[] {
                "_id"
            }, selection, new String[] {
                address
            }, null);
            int count = 0;
            if (c != null) {
                count = c.getCount();  //if>0,has duplicate msg
                c.close();
            }
            if (count > 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Stores one message with protocol 0, status -1 and locked 0; contactName and thread_id are
     * not written. Returns the URI from the resolver's insert.
     */
    public final Uri insertMessage(SmsMessage message) {
        ContentValues values = new ContentValues();
        values.put("address", message.address);
        values.put("body", message.body);
        values.put("date", message.date);
        values.put("read", message.read);
        values.put("type", message.type);
        values.put("service_center", message.serviceCenter);
        values.put("protocol", 0);
        values.put("status", -1);
        values.put("locked", 0);
        return context.getContentResolver().insert(smsUri, values);

    }

    /**
     * Loads every SMS newest first and clears the name cache. Returns null, not an empty list,
     * when the table has no rows.
     */
    public final ArrayList<SmsMessage> queryAllMessages() {
        ArrayList<SmsMessage> messages = null;
        contactNames.clear();
        Cursor cursor = context.getContentResolver().query(smsUri, null, null, null, "date desc");
        if(cursor.getCount() > 0) {
            messages = new ArrayList<SmsMessage>();
            while (cursor.moveToNext()) {
                SmsMessage message = new SmsMessage();
                message.address = cursor.getString(cursor.getColumnIndex("address"));
                message.body = cursor.getString(cursor.getColumnIndex("body"));
                message.serviceCenter = cursor.getString(cursor.getColumnIndex("service_center"));
                message.date = cursor.getLong(cursor.getColumnIndex("date"));
                message.read=cursor.getInt(cursor.getColumnIndex("read"));
                message.type=cursor.getInt(cursor.getColumnIndex("type"));
                messages.add(message);
            };
        }
        cursor.close();
        return messages;
    }

    /**
     * The limit is appended to the sort clause so only the row with the highest _id comes back; -1
     * means no rows or a null cursor.
     */
    public final long getLastMessageId() {
        long result = -1;
        Cursor cusor = context.getContentResolver().query(
            smsUri, new String[] {
                "_id"
            }, null, null, "_id DESC limit 1");
        if (cusor != null) {
            if(cusor.moveToFirst())
                result = cusor.getLong(0);
            cusor.close();
        }
        return result;
    }

    /**
     * Counts rows while fetching only _id; a null cursor or any exception yields 0.
     */
    public final int getMessageCount() {
        int result = 0;
        try{
            Cursor cusor = context.getContentResolver().query(
                smsUri, new String[] {
                    "_id"
                }, null, null, null);
            if (cusor != null) {
                result = cusor.getCount();
                cusor.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes all SMS to a new auto_sms_<timestamp>.xml file, and skips the write when the count is
     * 0 or the file is not created. On success the file URI is saved as the last automatic SMS
     * backup.
     */
    public final boolean backupToFile() {
        String fileName = "auto_sms_" + BackupUtils.getTimestamp(context) + ".xml";
        boolean result = false;
        int messageCount = getMessageCount();
        if(messageCount != 0) {
            DocumentFile file = BackupUtils.createBackupFile(context, fileName, 0);
            if(file != null && file.exists()) {
                result = writeBackup(file, queryAllMessages());
                if(result)
                    AppPreferences.getInstance(context).setLastAutoBackupSmsFile(
                            file.getUri().toString());
            }
        }
        return result;
    }
}
