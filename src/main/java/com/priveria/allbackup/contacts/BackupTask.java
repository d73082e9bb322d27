package com.priveria.allbackup.contacts;

import android.app.Activity;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

/**
 * Counts contacts in the background, then decides in onFinish whether to skip, ask before
 * overwriting, or start the export.
 */
final class BackupTask extends DialogTaskCallback
{
    final boolean phonesOnly;
    final String fileName;
    final main activity2;

    BackupTask(main contactsActivity, Activity activity, boolean phonesOnly, String fileName)
    {
        super(activity, R.string.waiting, 0);

        this.activity2 = contactsActivity;
        this.phonesOnly = phonesOnly;
        this.fileName = fileName;
    }

    @Override
    public final void onBackground()
    {
        // When phonesOnly is true only contacts with a phone number are counted, matching what
        // VcfExportThread exports for the same flag. The result is stored for the backup info
        // shown on message 102.
        this.activity2.totalCount = this.activity2.contactsHelper.countContacts(this.phonesOnly);
    }

    @Override
    public final void onFinish()
    {
        super.onFinish();

        // With nothing to export, no file is created and no thread is started.
        if (this.activity2.totalCount == 0)
            this.activity2.showDialog(R.string.contacts_no_new_messages_to_backup);
        else
        {
            boolean valid = BackupUtils.backupExists(this.activity2.appContext, this.fileName, 1);

            // If a backup with this name already exists, the user is asked first and nothing is
            // written yet.
            if (valid)
                main.showFileExistsDialog(this.activity2, this.phonesOnly);
            else
            {
                this.activity2.showInterstitialAd();
                this.activity2.backupFile = BackupUtils.createBackupFile(this.activity2.appContext, this.fileName, 1);

                if (this.activity2.backupFile != null)
                {
                    if (this.activity2.backupFile.exists())
                        valid = true;
                    else
                        valid = false;
                }
                else
                    valid = false;

                if (valid)
                {
                    this.activity2.showDialog(R.string.contacts_backing);
                    new VcfExportThread(this.activity2.backupFile, this.activity2.appContext, this.activity2.handler, this.phonesOnly).start();
                }
                else
                    this.activity2.showDialog(R.string.backup_failed);
            }
        }
    }
}
