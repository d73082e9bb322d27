package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

/**
 * Takes the name typed into the backup dialog, removes that dialog, and starts the backup with a
 * name that ends in .xml.
 */
final class SaveBackupListener
        implements DialogInterface.OnClickListener {
    final main activity;
    final EditText nameInput;

    SaveBackupListener(main activity, EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }

    public final void onClick(DialogInterface dialog, int which) {
        activity.removeDialog(R.id.mBackupButton);
        String file = nameInput.getEditableText().toString().trim();
        // A blank or all-space name only shows a toast. "calls" becomes "calls.xml", "calls.xml"
        // is passed unchanged, and "calls.XML" becomes "calls.XML.xml", because the suffix check
        // is case-sensitive.
        if (TextUtils.isEmpty(file)) {
            Toast.makeText(activity.appContext, R.string.filename_empty, Toast.LENGTH_SHORT).show();
        } else if (file.endsWith(".xml")) {
            activity.saveBackup(file);
        } else activity.saveBackup(file + ".xml");
    }
}
