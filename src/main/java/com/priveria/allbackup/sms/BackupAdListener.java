/*
 * Once the after-work interstitial closes, shows the backup-completed dialog if upload reminders
 * are on, completing the path BackupAdCallback defers whenever the ad is shown.
 */
package com.priveria.allbackup.sms;

import com.priveria.allbackup.restore.R;
import com.google.android.gms.ads.AdListener;

final class BackupAdListener extends AdListener {
    final BackupAdCallback callback;

    BackupAdListener(BackupAdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdClosed() {
        super.onAdClosed();
        if (callback.handler.activity.backupSettings.isShowUploadRemind()) {
            callback.handler.activity.showDialog(R.string.backup_completed);
        }
    }
}
