/*
 * Reads the cursor from smsStore.queryConversations on the worker thread into a fresh list.
 * onPostExecute appends that list to BackupConversations.conversations on the UI thread, then
 * refreshes the adapter and the backup button and sends uiHandler message 1. A cancelled load
 * skips the append but still sends 1, so the waiting state ends either way.
 */
package com.priveria.allbackup.sms;

import android.database.Cursor;
import android.text.TextUtils;

import com.priveria.allbackup.BaseAsyncTask;

import java.util.ArrayList;

/**
 * Reads the conversations of the SMS store in the background, one item per thread with its
 * message count; the contact name, or the address, goes into contactName.
 */
final class ConversationLoader extends BaseAsyncTask {
    final BackupConversations conversations;

    ConversationLoader(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        ArrayList<ConversationItem> items = new ArrayList<ConversationItem>();
        // A null cursor yields an empty list, so loading still finishes with nothing to show.
        Cursor cursor = conversations.smsStore.queryConversations();
        if (cursor != null) {
            // isCancelled is checked before each row, so a cancel takes effect between rows, not
            // in the middle of one.
            while (!isCancelled() && cursor.moveToNext()) {
                ConversationItem item = new ConversationItem();
                // Columns are looked up by name, so the query must return thread_id, address,
                // body, date and count.
                item.threadId = cursor.getLong(cursor.getColumnIndex("thread_id"));
                item.address = cursor.getString(cursor.getColumnIndex("address"));
                item.body = cursor.getString(cursor.getColumnIndex("body"));
                item.lastDate = cursor.getLong(cursor.getColumnIndex("date"));
                item.messageCount = cursor.getInt(cursor.getColumnIndex("count"));
                item.contactName = conversations.smsStore.lookupContactName(item.address);
                if (TextUtils.isEmpty(item.contactName)) {
                    item.contactName = item.address;
                }
                items.add(item);
            }
            cursor.close();
        }
        return items;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void onPostExecute(Object result) {
        conversations.conversations.addAll((ArrayList<ConversationItem>) result);
        conversations.adapter.notifyDataSetChanged();
        conversations.updateBackupButton();
        conversations.uiHandler.sendEmptyMessage(1);
    }

    @Override
    protected void onCancelled() {
        conversations.uiHandler.sendEmptyMessage(1);
    }
}
