package com.priveria.allbackup.sms;

import android.widget.CompoundButton;

final class BackupCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BackupConversations conversations;

    BackupCheckListener(BackupConversations conversations) {
        this.conversations = conversations;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The adapter is notified after selectAll, so the list redraws with its result.
        conversations.selectAll(isChecked);
        conversations.adapter.notifyDataSetChanged();
        conversations.updateBackupButton();
    }
}
