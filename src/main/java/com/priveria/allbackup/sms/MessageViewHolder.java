/*
 * Caches one message row's sender, date and body views so MessageAdapter.getView avoids repeated
 * findViewById calls.
 */
package com.priveria.allbackup.sms;

import android.widget.TextView;

final class MessageViewHolder {
    TextView sender;
    TextView date;
    TextView body;
    final MessageAdapter adapter;

    MessageViewHolder(MessageAdapter messageAdapter) {
        adapter = messageAdapter;
    }
}
