/*
 * After a backup's completion chooser returns, decides whether the backup-completed dialog shows
 * now or only once an after-work interstitial closes.
 */
package com.priveria.allbackup.sms;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class BackupAdCallback implements DialogResultCallback {
    final MainMessageHandler handler;

    BackupAdCallback(MainMessageHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean result) {
        // A true result short-circuits, so no interstitial is requested. Otherwise the dialog
        // shows here only when the interstitial was not shown, and BackupAdListener handles the
        // shown case.
        if ((result || !((CrashApplication) handler.activity.getApplication()).showAfterWorkInterstitial(new BackupAdListener(this)))
                && handler.activity.backupSettings.isShowUploadRemind()) {
            handler.activity.showDialog(R.string.backup_completed);
        }
    }
}
