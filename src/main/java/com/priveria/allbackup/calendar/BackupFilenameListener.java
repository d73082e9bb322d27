/*
 * Handles the positive button of the backup filename dialog. It removes the dialog, rejects a
 * blank name and starts the backup with an .xml suffix ensured.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

final class BackupFilenameListener implements DialogInterface.OnClickListener {
    private final CalendarActivity activity;
    private final EditText filenameInput;

    BackupFilenameListener(CalendarActivity activity, EditText filenameInput) {
        this.activity = activity;
        this.filenameInput = filenameInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The dialog is removed before validation, so after an empty name only a toast remains and
        // the user must open the dialog again.
        activity.removeDialog(R.id.mCalBackupButton);
        String filename = filenameInput.getEditableText().toString().trim();
        if (TextUtils.isEmpty(filename)) {
            Toast.makeText(activity.context, R.string.filename_empty, Toast.LENGTH_SHORT).show();
        } else if (filename.endsWith(".xml")) {
            CalendarActivity.startBackup(activity, filename);
        } else {
            CalendarActivity.startBackup(activity, filename + ".xml");
        }
    }
}
