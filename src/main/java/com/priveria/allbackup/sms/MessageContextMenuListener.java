/*
 * Builds the long-press menu of MessagesActivity's message list: forward, then call followed by
 * the sender's address.
 */
package com.priveria.allbackup.sms;

import android.view.ContextMenu;
import android.view.View;
import android.widget.AdapterView;

import com.priveria.allbackup.restore.R;

final class MessageContextMenuListener implements View.OnCreateContextMenuListener {
    final MessagesActivity activity;

    MessageContextMenuListener(MessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo info) {
        // Ids 1 (forward) and 2 (call) must match MessagesActivity.onContextItemSelected.
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) info;
        // Unlike ConversationContextMenuListener, the row comes from the view passed in, which
        // must be the AdapterView itself, and each item must be an SmsMessage.
        SmsMessage message = (SmsMessage) ((AdapterView<?>) view).getItemAtPosition(menuInfo.position);
        menu.add(0, 1, 0, activity.getString(R.string.menu_forward));
        menu.add(0, 2, 0, activity.getString(R.string.call) + " " + message.address);
    }
}
