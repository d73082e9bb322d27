/*
 * Runs after the backup-completed chooser closes, and decides whether to try an after-work
 * interstitial before showing the completed dialog as an upload reminder.
 */
package com.priveria.allbackup.calendar;

import com.priveria.allbackup.restore.CrashApplication;
import com.priveria.allbackup.restore.R;
import com.priveria.allbackup.restore.ads.DialogResultCallback;

final class BackupAdCallback implements DialogResultCallback {
    final ProgressHandler handler;

    BackupAdCallback(ProgressHandler handler) {
        this.handler = handler;
    }

    @Override
    public void onResult(boolean dialogShown) {
        // If dialogShown is true, no interstitial is tried. If the interstitial is shown, nothing
        // happens here and BackupAdListener shows the reminder on close, so it appears at most
        // once.
        if ((dialogShown || !((CrashApplication) handler.activity.getApplication()).showAfterWorkInterstitial(new BackupAdListener(this)))
                && handler.activity.settings.isShowUploadRemind()) {
            handler.activity.showDialog(R.string.calendars_backup_completed);
        }
    }
}
