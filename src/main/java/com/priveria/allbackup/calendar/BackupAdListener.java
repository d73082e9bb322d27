/*
 * Shows the backup-completed dialog once the interstitial started by BackupAdCallback is closed,
 * but only while the upload reminder setting is on.
 */
package com.priveria.allbackup.calendar;

import com.priveria.allbackup.restore.R;
import com.google.android.gms.ads.AdListener;

final class BackupAdListener extends AdListener {
    private final BackupAdCallback callback;

    BackupAdListener(BackupAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        if (callback.handler.activity.settings.isShowUploadRemind()) {
            callback.handler.activity.showDialog(R.string.calendars_backup_completed);
        }
    }
}
