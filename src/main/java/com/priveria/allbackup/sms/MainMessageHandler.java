/*
 * Drives the main activity's dialogs and counters from messages sent by backup and restore work. A
 * restore sends 101 to swap the waiting dialog for the restoring one, 1 per message read, 102 to
 * move to the updating-threads dialog, 2 per thread created, then 103 to finish. A backup steps
 * with 0 and ends with 100. All step codes share progressCount, capped at maxProgress.
 */
package com.priveria.allbackup.sms;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.priveria.allbackup.restore.R;

final class MainMessageHandler extends Handler {
    final main activity;

    MainMessageHandler(main main1) {
        activity = main1;
    }


    @Override
    public void handleMessage(Message message) {
        super.handleMessage(message);
        // While running is false every message is dropped, not deferred, so a result arriving then
        // never reaches the UI.
        if (!activity.running)
            return;
        // 100 ends a backup. All of its completion steps are skipped when no progress dialog
        // exists, and replaced by the failure dialog when arg1 is 1 (the write failed).
        if (message.what == 100) {
            if (activity.progressDialog != null) {
                activity.progressDialog.dismiss();
                activity.removeDialog(R.string.backing);
                activity.progressDialog = null;
                if (message.arg1 != 0) {
                    activity.showDialog(R.string.backup_failed);
                    return;
                }
                // Only a successful backup stores maxProgress as the last backup's SMS count and
                // saves the time.
                activity.backupSettings.setLastBackupSmsCount(activity.maxProgress);
                activity.saveBackupTime();
                activity.showChooserDialog(activity.getString(R.string.backup_completed), null, new BackupAdCallback(this));
            }
        } else {
            if (message.what == 0) {
                // Capped: with maxProgress 3, a fourth code 0 leaves progressCount at 3.
                if (activity.progressCount < activity.maxProgress) {
                    activity.progressCount++;
                    if (activity.progressDialog != null)
                        activity.progressDialog.incrementProgressBy(1);
                }
            } else if (message.what == 101) {
                // Sent by RestoreTask.importFile once the backup file reports a nonzero count,
                // just before reading starts.
                activity.removeDialog(R.string.waiting);
                activity.showDialog(R.string.restoring);
            } else if (message.what == 102) {
                // RestoreTaskCallback sets maxProgress to the thread count before sending 102, so
                // later code 2 steps are capped by the number of threads.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.removeDialog(R.string.restoring);
                    activity.progressDialog = null;
                    activity.showDialog(R.string.updating_threads);
                }
            } else if (message.what == 1) {
                if (activity.progressCount < activity.maxProgress) {
                    activity.progressCount++;
                    activity.progressDialog.incrementProgressBy(1);
                }
            } else if (message.what == 103) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.removeDialog(R.string.updating_threads);
                    activity.progressDialog = null;
                    // The count shown is read again from the store, so it reflects what is stored
                    // after the restore.
                    activity.currentCountText.setText(Html.fromHtml(
                            activity.getString(R.string.current_count,
                                    activity.getString(R.string.app_sms), Integer.valueOf(activity.smsStore.getMessageCount()))));
                    activity.restoreTask = null;
                    // Both ends of the chooser lead to remindDefaultSmsApp: the ad path through
                    // RestoreAdCallback and cancelling through RestoreCallback.
                    activity.showChooserDialog(activity.getString(R.string.restore_completed), null, new RestoreAdCallback(this), new RestoreCallback(this));
                }
            } else if (message.what == 2) {
                if (activity.progressCount < activity.maxProgress) {
                    activity.progressCount++;
                    if (activity.progressDialog != null)
                        activity.progressDialog.incrementProgressBy(1);
                }
            } else if (message.what == 12) {
                // Code 12 carries the count to display in arg1 instead of reading the store.
                activity.currentCountText.setText(Html.fromHtml(activity.getString(R.string.current_count,
                        activity.getString(R.string.app_sms), Integer.valueOf(message.arg1))));
            }
        }
    }
}
