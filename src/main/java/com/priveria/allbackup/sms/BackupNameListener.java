/*
 * Dialog button handler for the backup-name prompt: it removes the prompt dialog, trims the
 * entered name and starts a backup, or shows a toast when the trimmed name is empty.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

final class BackupNameListener implements DialogInterface.OnClickListener {

    final main activity;
    final EditText nameField;

    BackupNameListener(main bbMain, EditText edittext) {
        activity = bbMain;
        nameField = edittext;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(R.id.mBackupButton);
        String name = nameField.getEditableText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            Toast.makeText(activity.appContext, R.string.filename_empty, Toast.LENGTH_SHORT).show();
        } else {
            // Appends .xml only when it is missing, so "sms" and "sms.xml" both start "sms.xml";
            // the check is case-sensitive, so "sms.XML" becomes "sms.XML.xml".
            if(name.endsWith(".xml")) {
                activity.startBackup(name);
            } else {
                activity.startBackup(name + ".xml");
            }
        }
    }
}
