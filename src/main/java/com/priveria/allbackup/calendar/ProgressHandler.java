/*
 * Receives the workers' progress and completion codes and updates the activity's dialogs, counter
 * and stored backup stats. Codes 0, 1 and 2 each advance progress by one, capped at total. 103 and
 * 105 end a backup or a restore, 104 swaps the waiting dialog for the restore dialog, and 12
 * refreshes the event count. arg1 of 1 marks failure for 103 and 105.
 */
package com.priveria.allbackup.calendar;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.priveria.allbackup.restore.R;

final class ProgressHandler extends Handler {
    final CalendarActivity activity;

    ProgressHandler(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        // A message that arrives while the activity is not resumed is dropped, not deferred. A
        // lost 103, for example, leaves the stored count and time unchanged.
        if (activity.resumed) {
            // 103 ends a backup. The wrap-up runs only while a progress dialog exists; arg1 1
            // means the file was not written.
            if (msg.what == 103) {
                // backup finished
                if (activity.progressDialog != null) {
                    // Dismissing, removing and clearing happen before the arg1 check, so a failed
                    // backup still closes its progress UI.
                    activity.progressDialog.dismiss();
                    activity.removeDialog(R.string.calendars_backing);
                    CalendarActivity.clearProgressDialog(activity);
                    if (msg.arg1 == 1) {
                        activity.showDialog(R.string.backup_failed);
                        return;
                    }
                    // The saved count is total, not progress, and it is saved only on success,
                    // followed by the time.
                    CalendarActivity.saveLastBackupCount(activity, activity.total);
                    CalendarActivity.saveLastBackupTime(activity);
                    // BackupAdCallback runs when the chooser closes and handles the interstitial
                    // and the upload reminder.
                    activity.showChooserDialog(activity.getString(R.string.calendars_backup_completed), null, new BackupAdCallback(this));
                }
            } else if (msg.what == 0) {
                // Example: with total 10 and progress 10, further 0 messages change nothing, so
                // the bar never passes its maximum.
                if (activity.progress < activity.total) {
                    activity.progress++;
                    if (activity.progressDialog != null) {
                        activity.progressDialog.incrementProgressBy(1);
                    }
                }
            } else if (msg.what == 104) {
                // restore started
                activity.removeDialog(R.string.waiting);
                // The restore dialog shown here is the one that 105 later dismisses.
                activity.showDialog(R.string.calendars_restoring);
            } else if (msg.what == 105) {
                // restore finished
                if (activity.progressDialog != null) {
                    activity.progressDialog.dismiss();
                    activity.removeDialog(R.string.calendars_restoring);
                    CalendarActivity.clearProgressDialog(activity);
                    // The count is refreshed before the arg1 check, so it includes events inserted
                    // before a failure.
                    activity.countText.setText(Html.fromHtml(activity.getString(R.string.current_count, activity.getString(R.string.app_calendar), CalendarBackup.getEventCount(activity.context))));
                    // arg1 1 means the file could not be read to its end.
                    if (msg.arg1 != 1) {
                        // RestoreAdCallback then opens the device calendar, possibly after an
                        // interstitial.
                        activity.showChooserDialog(activity.getString(R.string.calendars_restore_completed), activity.getString(R.string.view_calendars), new RestoreAdCallback(this));
                    }
                }
            } else if (msg.what == 1) {
                // RecordSink sends 1 once per parsed event, before that event's insert is tried.
                if (activity.progress < activity.total) {
                    activity.progress++;
                    if (activity.progressDialog != null) {
                        activity.progressDialog.incrementProgressBy(1);
                    }
                }
            } else if (msg.what == 2) {
                if (activity.progress < activity.total) {
                    activity.progress++;
                    if (activity.progressDialog != null) {
                        activity.progressDialog.incrementProgressBy(1);
                    }
                }
            } else if (msg.what == 12) {
                // Refreshes the event count only; progress is untouched.
                CalendarActivity.showEventCount(activity);
            }
        }
    }
}
