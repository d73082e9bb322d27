package com.priveria.allbackup.calllogs;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.priveria.allbackup.restore.R;

import java.util.Date;

/**
 * Turns numeric message codes into dialog and text updates on the activity. Codes 0, 1 and 2 each
 * advance the bar by one, capped at maxProgress. Code 100 ends a backup and records its count and
 * time. Code 101 swaps the waiting dialog for the restore progress dialog, 102 ends a restore and
 * refreshes the count, and 12 shows callLogCount. Every message is ignored once active is false.
 */
final class ProgressHandler extends Handler {

    final main activity;

    ProgressHandler(main activity) {
        super();
        this.activity = activity;
    }

    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // Skipping work after onDestroy keeps late messages from reaching a destroyed activity's
        // views.
        if (activity.active) {
            if (msg.what == 100) {
                // The null check makes a repeated 100 harmless. The first one clears
                // progressDialog.
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.removeDialog(R.string.calllogs_backing);
                    activity.progressDialog = null;
                    // arg1 1: the write failed, so nothing is saved and the failure is shown.
                    if (msg.arg1 != 0) {
                        activity.showDialog(R.string.backup_failed);
                        return;
                    }
                    // saveBackup set maxProgress to the live log count before writing began, so
                    // that number is what gets recorded.
                    activity.backupPrefs.setLastBackupCallLogsCount(activity.maxProgress);
                    activity.backupPrefs.setLastBackupCallLogs(new Date().getTime());
                    activity.updateLastBackupText();
                    activity.showChooserDialog(activity.getString(R.string.calllogs_backup_completed),
                            null, new BackupCompletedListener(this));
                }
            } else if (msg.what == 0) {
                // The cap matters because writeXml sends one extra 0 after its entries: with
                // maxProgress 3 and three entries, the fourth message finds progress already at 3
                // and is dropped.
                if (activity.progress < activity.maxProgress) {
                    activity.progress++;
                    activity.progressDialog.incrementProgressBy(1);
                }
            } else if (msg.what == 101) {
                // The waiting dialog is removed rather than just hidden; onCreateDialog then
                // builds the restore dialog with maxProgress from the file and progress reset to
                // 0.
                activity.removeDialog(R.string.waiting);
                activity.showDialog(R.string.calllogs_restoring);
            } else if (msg.what == 102) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.removeDialog(R.string.calllogs_restoring);
                    activity.progressDialog = null;
                    // The count is refreshed whether or not the restore reached the end of the
                    // file.
                    activity.currentCountText.setText(Html.fromHtml(activity.getString(R.string.current_count,
                            new Object[]{activity.getString(R.string.app_calllog),
                                    Integer.valueOf(activity.repository.countLogs())})));
                    // arg1 1: the file could not be read to its end, so no completion is shown.
                    if (msg.arg1 == 0)
                        activity.showChooserDialog(activity.getString(R.string.calllogs_restore_completed),
                            activity.getString(R.string.view_calllogs),
                            new AdResultListener(this));
                }
            } else if (msg.what == 1) {
                if (activity.progress < activity.maxProgress) {
                    activity.progress++;
                    activity.progressDialog.incrementProgressBy(1);
                }
            } else if (msg.what == 2) {
                if (activity.progress < activity.maxProgress) {
                    activity.progress++;
                    activity.progressDialog.incrementProgressBy(1);
                }
            } else if (msg.what == 12) {
                // The loader thread wrote callLogCount just before it sent this code.
                activity.currentCountText.setText(Html.fromHtml(activity.getString(R.string.current_count,
                        new Object[]{activity.getString(R.string.app_calllog),
                                Integer.valueOf(activity.callLogCount)})));
            }
        }
    }
}
