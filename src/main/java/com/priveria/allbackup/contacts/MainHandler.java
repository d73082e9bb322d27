/*
 * Handles messages for the main activity. 101 and 201 step the progress bar, 102 ends a backup,
 * 202 ends a restore, and 12 updates the shown contact count. Other codes are ignored.
 */
package com.priveria.allbackup.contacts;

import android.os.Handler;
import android.os.Message;
import android.text.Html;

import com.priveria.allbackup.restore.BackgroundService;
import com.priveria.allbackup.restore.R;

/**
 * Routes worker-thread messages to the main activity. Every message is dropped while isAlive is
 * false.
 */
final class MainHandler extends Handler
{
    final main activity;

    MainHandler(main activity)
    {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg)
    {
        super.handleMessage(msg);
        if (activity.isAlive)
        {
            if (msg.what == 101)
            {
                // Counts one card both in the activity's progress field and on the dialog's bar.
                activity.progress++;
                activity.progressDialog.incrementProgressBy(1);
            }
            else if (msg.what == 102)
            {
                activity.progressDialog.dismiss();
                activity.removeDialog(R.string.contacts_backing);
                // arg2 3 means the file was not written, which shows backup_failed instead.
                if (msg.arg2 == 3)
                {
                    activity.showDialog(R.string.backup_failed);
                    return;
                }
                // Reached only on success. totalCount is the count stored in the activity before
                // the export, such as the one BackupTask makes. arg1 is not used here, although it
                // holds the number of cards written.
                main.saveBackupCount(activity, activity.totalCount);
                main.saveBackupTime(activity);

                // The completion message is shown through requestAd, with a callback that holds
                // this handler.
                BackupAdCallback callback = new BackupAdCallback(this);
                main.requestAd(activity, activity.getString(R.string.contacts_backup_completed), callback);
            }
            else if (msg.what == 201)
            {
                activity.progress++;
                activity.progressDialog.incrementProgressBy(1);
            }
            else if (msg.what == 202)
            {
                activity.progressDialog.dismiss();
                // arg1 here is the number of contacts on the device after the import, so it
                // replaces both totalCount and the shown count.
                activity.totalCount = msg.arg1;
                activity.currentCountText.setText(Html.fromHtml(activity.getString(R.string.current_count, activity.getString(R.string.app_contact), msg.arg1)));
                activity.removeDialog(R.string.contacts_restoring);

                // arg2 3 means the file could not be read or parsed, so no success is shown.
                if (msg.arg2 == 3)
                    activity.showDialog(R.string.contacts_backup_file_with_no_messages);
                else
                {
                    RestoreAdCallback callback = new RestoreAdCallback(this);
                    activity.showChooserDialog(activity.getString(R.string.contacts_restore_completed), activity.getString(R.string.view_contacts), callback);
                }
                // Cleared after both outcomes of message 202.
                BackgroundService.contactsImportRunning = false;
            }
            else if (msg.what == 12)
                main.updateCurrentCount(activity, msg.arg1);

        }
    }
}
