package com.priveria.allbackup.sms;

import android.widget.CompoundButton;

final class MainOptionCListener implements CompoundButton.OnCheckedChangeListener {
    final main activity;

    MainOptionCListener(main main1) {
        activity = main1;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // The setting is stored as the inverse of the box, so checking it disables the restore
        // completed dialog.
        activity.backupSettings.setRestoreCompletedDialogEnabled(!checked);
    }
}
