/*
 * Button handler for a BackupConversations dialog that cancels loadTask with interruption allowed;
 * ConversationLoader checks isCancelled between cursor rows.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

final class LoadCancelListener implements DialogInterface.OnClickListener {
    final BackupConversations conversations;

    LoadCancelListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onClick(DialogInterface dialog, int whichButton) {
        // Nothing happens when no load task exists. Otherwise cancel(true) is requested.
        if (conversations.loadTask != null) {
            conversations.loadTask.cancel(true);
        }
    }
}
