/*
 * Share button on the main activity's backup-completed dialog: closes that dialog, then shares
 * backupFile only when it is set and exists.
 */
package com.priveria.allbackup.sms;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class ShareFileListener implements View.OnClickListener {
    final main activity;

    ShareFileListener(main main1) {
        activity = main1;
    }

    @Override
    public void onClick(View view) {
        activity.dismissDialog(R.string.backup_completed);
        if (activity.backupFile != null && activity.backupFile.exists()) {
            activity.shareFile(activity.backupFile);
        }
    }
}
