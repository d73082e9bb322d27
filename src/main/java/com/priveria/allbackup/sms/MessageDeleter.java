/*
 * Holds content URIs for SMS, MMS, contacts and the call log, and deletes all stored messages
 * through the context's content resolver.
 */
package com.priveria.allbackup.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;

public final class MessageDeleter{

    public static Uri smsUri=Uri.parse("content://sms");
    public static Uri mmsUri=Uri.parse("content://mms");
    public static final Uri contactsUri = ContactsContract.Contacts.CONTENT_URI;
    public static final Uri rawContactsUri = ContactsContract.RawContacts.CONTENT_URI;
    public static final Uri phoneUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
    private static Uri callLogUri=CallLog.Calls.CONTENT_URI;
    private Context context;
    private ContentResolver resolver;

    public MessageDeleter(Context c){
        context=c;
        resolver=context.getContentResolver();
    }

    /**
     * Deletes every MMS row and then every SMS row with no selection; only the number of SMS rows
     * deleted is returned, and the MMS count is dropped.
     */
    public final int deleteAllMessages(){
        context.getContentResolver().delete(mmsUri, null, null);
        return context.getContentResolver().delete(smsUri, null, null);
    }
}
