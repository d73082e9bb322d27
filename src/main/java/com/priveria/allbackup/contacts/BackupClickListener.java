/*
 * Starts a contacts backup when a dialog button is clicked, writing to a file made from the
 * activity's pendingFileName. If the file was created and exists, the backing-up dialog is shown
 * and a VcfExportThread reports its progress to the activity's handler. Otherwise the
 * backup_failed dialog is shown.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class BackupClickListener implements DialogInterface.OnClickListener
{
    final boolean phonesOnly;
    final main activity;

    BackupClickListener(main mainActivity, boolean phonesOnly)
    {
        this.activity = mainActivity;
        this.phonesOnly = phonesOnly;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        DocumentFile contactsFile = BackupUtils.createBackupFile(this.activity.appContext, this.activity.pendingFileName, 1);
        // Stored even when null, so the activity's backupFile always matches this attempt.
        this.activity.backupFile = contactsFile;
        boolean started = true;

        // A null file and a file that does not exist both lead to backup_failed.
        if (contactsFile != null)
        {
            if (contactsFile.exists())
                started = true;
            else
                started = false;
        }
        else
            started = false;

        if (started)
        {
            this.activity.showDialog(R.string.contacts_backing);
            // phonesOnly is passed to the export thread, where true limits the export to contacts
            // with a phone number.
            new VcfExportThread(contactsFile, this.activity, this.activity.handler, phonesOnly).start();
        }
        else
            this.activity.showDialog(R.string.backup_failed);
    }
}
