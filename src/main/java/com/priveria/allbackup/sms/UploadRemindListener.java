/*
 * Check box in main's backup completed dialog; it makes the same setShowUploadRemind call that
 * BackupUploadRemindListener makes for BackupConversations.
 */
package com.priveria.allbackup.sms;

import android.widget.CompoundButton;

final class UploadRemindListener implements CompoundButton.OnCheckedChangeListener {
    final main activity;

    UploadRemindListener(main main1) {
        activity = main1;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The setting is stored inverted, so checking the box disables the backup completed
        // dialog.
        activity.backupSettings.setShowUploadRemind(!checked);
    }
}
