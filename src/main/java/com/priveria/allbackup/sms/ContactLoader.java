/*
 * The read runs on the worker thread: readBackup calls onMessage once per message, filling
 * Conver's static allMessages and its contactsByNumber map. onPostExecute then copies the map
 * values into contacts, refreshes the adapter and sends handler message 1. A cancelled load sends
 * the same message 1 without publishing the map, so either way the waiting state ends.
 */
package com.priveria.allbackup.sms;

import android.support.v4.provider.DocumentFile;
import android.text.TextUtils;

import com.priveria.allbackup.BaseAsyncTask;

/**
 * Reads a backup file in the background into Conver.allMessages and groups its messages by
 * number (the last nine digits), one item per number with its count, its newest message and
 * the contact name (or the address) in contactName.
 */
final class ContactLoader extends BaseAsyncTask implements SmsReadCallback {
    final Conver activity;

    ContactLoader(Conver activity) {
        this.activity = activity;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // Cleared first because onMessage only ever appends to this shared list.
        Conver.allMessages.clear();
        DocumentFile file = (DocumentFile) params[0];
        try {
            // Any failure, an unreadable stream included, is printed and swallowed, so
            // onPostExecute still shows whatever was read before it.
            SmsProvider.readBackup(activity.getContentResolver().openInputStream(file.getUri()), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onMessage(SmsMessage message) {
        Conver.allMessages.add(message);
        // Messages whose addresses give the same key from PhoneNumberNormalizer share one item;
        // that item keeps the address of the first message seen.
        String key = PhoneNumberNormalizer.lastNineDigits(message.address);
        ConversationItem item = activity.contactsByNumber.get(key);
        if (item == null) {
            item = new ConversationItem();
            item.address = message.address;
            item.contactName = activity.smsStore.lookupContactName(message.address);
            if (TextUtils.isEmpty(item.contactName)) {
                item.contactName = message.address;
            }
            activity.contactsByNumber.put(key, item);
        }
        item.messageCount++;
        // With >=, a message with a date equal to the stored one still replaces body, so among
        // ties the last one read wins.
        if (message.date >= item.lastDate) {
            item.lastDate = message.date;
            item.body = message.body;
        }
    }

    @Override
    public void onReadFinished() {
    }

    @Override
    protected void onPostExecute(Object result) {
        activity.contacts.clear();
        activity.contacts.addAll(activity.contactsByNumber.values());
        activity.adapter.notifyDataSetChanged();
        activity.handler.sendEmptyMessage(1);
    }

    @Override
    protected void onCancelled() {
        activity.handler.sendEmptyMessage(1);
    }
}
