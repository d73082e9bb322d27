/*
 * Check box listener that writes the box state into the upload reminder setting held by
 * BackupConversations' backupSettings.
 */
package com.priveria.allbackup.sms;

import android.widget.CompoundButton;

final class BackupUploadRemindListener implements CompoundButton.OnCheckedChangeListener {
    final BackupConversations conversations;

    BackupUploadRemindListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The setting is stored inverted, so checking the box stops BackupCompletedCallback from
        // showing the dialog.
        conversations.backupSettings.setShowUploadRemind(!checked);
    }
}
