// Stand-in for the vCard library's import listener (outside code): inserts each card as a raw
// contact of the given account (null = local) with its data rows, in one applyBatch on the
// contacts provider, and sends message 201 to the handler per card. A card the provider refuses
// is skipped.
package com.vcard;

import android.accounts.Account;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.util.ArrayList;
import java.util.List;

public class ImportListener {
    private final ContentResolver resolver;
    private final Handler handler;

    public ImportListener(ContentResolver resolver, Handler handler) {
        this.resolver = resolver;
        this.handler = handler;
    }

    void onEntry(Account account, List<ContentValues> rows) {
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
                .withValue(RawContacts.ACCOUNT_TYPE, account == null ? null : account.type)
                .withValue(RawContacts.ACCOUNT_NAME, account == null ? null : account.name)
                .build());
        for (ContentValues row : rows)
            ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI)
                    .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                    .withValues(row)
                    .build());
        try {
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (handler != null)
            handler.sendEmptyMessage(201);
    }
}
