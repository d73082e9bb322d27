/*
 * Runs the checks before a contacts backup, behind a waiting dialog. onBackground stores the
 * contact count in the activity's totalCount, and onFinish reads it. A count of zero shows a
 * no-contacts dialog, and an existing backup with the same name leads to the file-exists dialog.
 * Otherwise an ad is shown, the file is created and a VcfExportThread is started, in the same way
 * as BackupClickListener.
 */
package com.priveria.allbackup.contacts;

import android.app.Activity;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class BackupTask extends DialogTaskCallback
{
    final boolean phonesOnly;
    final String fileName;
    final main activity;

    BackupTask(main contactsActivity, Activity activity, boolean phonesOnly, String fileName)
    {
        super(activity, R.string.waiting, 0);

        this.activity = contactsActivity;
        this.phonesOnly = phonesOnly;
        this.fileName = fileName;
    }

    @Override
    public final void onBackground()
    {
        // When phonesOnly is true only contacts with a phone number are counted, matching what
        // VcfExportThread exports for the same flag. The result is stored for the backup info
        // shown on message 102.
        this.activity.totalCount = this.activity.contactsHelper.countContacts(this.phonesOnly);
    }

    @Override
    public final void onFinish()
    {
        // The parent's finish step runs first, ahead of any dialog shown here.
        super.onFinish();

        if (this.activity.totalCount == 0)
            this.activity.showDialog(R.string.contacts_no_new_messages_to_backup);
        else
        {
            boolean valid = BackupUtils.backupExists(this.activity.appContext, this.fileName, 1);

            // phonesOnly is passed on, so the choice made for this backup carries into the
            // file-exists dialog.
            if (valid)
                main.showFileExistsDialog(this.activity, this.phonesOnly);
            else
            {
                this.activity.showInterstitialAd();
                this.activity.backupFile = BackupUtils.createBackupFile(this.activity.appContext, this.fileName, 1);

                // The export starts only when the file was created and exists. A null file and a
                // missing file both give backup_failed.
                if (this.activity.backupFile != null)
                {
                    if (this.activity.backupFile.exists())
                        valid = true;
                    else
                        valid = false;
                }
                else
                    valid = false;

                if (valid)
                {
                    this.activity.showDialog(R.string.contacts_backing);
                    new VcfExportThread(this.activity.backupFile, this.activity.appContext, this.activity.handler, this.phonesOnly).start();
                }
                else
                    this.activity.showDialog(R.string.backup_failed);
            }
        }
    }
}
