package com.priveria.allbackup.sms;

import android.widget.CompoundButton;

final class SelectAllListener implements CompoundButton.OnCheckedChangeListener {
    final BackupConversations conversations;

    SelectAllListener(BackupConversations conversations) {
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
