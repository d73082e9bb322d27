/*
 * Check box inside main's dialog offering the default SMS role back; it only stores the choice,
 * which remindDefaultSmsApp reads when a restore ends.
 */
package com.priveria.allbackup.sms;

import android.widget.CompoundButton;

final class DefaultSmsRemindListener implements CompoundButton.OnCheckedChangeListener {
    final main activity;

    DefaultSmsRemindListener(main main1) {
        activity = main1;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The setting is stored as the inverse of the box, so checking it turns off the reminder
        // to give the default SMS app back after a restore.
        activity.backupSettings.setShowDefaultSmsRemind(!checked);
    }
}
