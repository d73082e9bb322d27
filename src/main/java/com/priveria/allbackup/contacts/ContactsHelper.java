/*
 * Holds a context and its ContentResolver for contact work: counting by query, deleting aggregated
 * and raw contacts, and an auto backup that creates a timestamped vcf file and starts
 * VcfExportThread on it. backup calls countContacts(false) first and stores the new file's uri in
 * AppPreferences.
 */
package com.priveria.allbackup.contacts;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.restore.AppPreferences;
import com.priveria.allbackup.restore.BackupUtils;

/**
 * Counts, deletes and auto-backs-up device contacts through the contacts provider.
 */
public final class ContactsHelper
{
    public static Uri smsUri = Uri.parse("content://sms");
    public static Uri mmsUri = Uri.parse("content://mms");

    public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    public static final Uri rawContactsUri = ContactsContract.RawContacts.CONTENT_URI;
    public static final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static Uri callLogUri = CallLog.Calls.CONTENT_URI;

    private Context context;
    /**
     * Taken once in the constructor and used by deleteAll; countContacts asks the context again.
     */
    private ContentResolver resolver;

    public ContactsHelper(Context ctx)
    {
        this.context = ctx;
        this.resolver = ctx.getContentResolver();
    }

    /**
     * When phonesOnly is true only contacts with a phone number are counted, the same filter
     * VcfExportThread applies when its flag is set. Any query failure yields 0.
     */
    public final int countContacts(boolean phonesOnly)
    {
        int result = 0;

        try
        {
            ContentResolver cr = context.getContentResolver();
            // Only _ID is projected because only the row count is used; a null selection counts
            // every contact.
            Cursor cur = cr.query(ContactsContract.Contacts.CONTENT_URI, new String[]{ContactsContract.Contacts._ID}, phonesOnly ? ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1" : null, null, null);

            // A null cursor leaves the result at 0, the same as having no contacts.
            if (cur != null)
            {
                result = cur.getCount();
                cur.close();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Deletes aggregated contacts first, then raw contacts. An exception in the first delete skips
     * the second and is only printed.
     */
    public final void deleteAll()
    {
        try
        {
            resolver.delete(contactsUri, null, null);
            resolver.delete(rawContactsUri, null, null);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when contacts exist and the backup file was created. The export runs on
     * its own thread, so true does not mean it finished.
     */
    public final boolean backup(Handler handler)
    {
        boolean result = false;
        // For example, auto_contacts_ followed by BackupUtils' timestamp and ".vcf"; the name is
        // built even when no backup follows.
        String fileName = "auto_contacts_" + BackupUtils.getTimestamp(context) + ".vcf";

        // With no contacts nothing is created and false is returned.
        if (countContacts(false) != 0)
        {
            // Set before the file is made and reset to false below when creation fails.
            result = true;
            DocumentFile contactsFile = BackupUtils.createBackupFile(context, fileName, 1);

            if (contactsFile != null && contactsFile.exists())
            {
                // The false flag exports all contacts, which matches the unfiltered count above.
                new VcfExportThread(contactsFile, context, handler, false).start();
                // The file is recorded as the last auto backup as soon as the export starts,
                // before any card is written.
                AppPreferences.getInstance(context).setLastAutoBackupContactsFile(contactsFile.getUri().toString());
            }
            else
                result = false;
        }

        return result;
    }
}
