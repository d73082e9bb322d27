/*
 * Handles the confirm button of the backup name dialog. It discards that dialog, checks the typed
 * name, and starts a backup under a name that always ends in .xml.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

final class BackupNameConfirmListener implements DialogInterface.OnClickListener {
    final BookmarkActivity activity;
    final EditText nameInput;

    BackupNameConfirmListener(final BookmarkActivity activity, final EditText nameInput) {
        this.activity = activity;
        this.nameInput = nameInput;
    }
    
    @Override
    public final void onClick(final DialogInterface dialogInterface, final int which) {
        // Removing the managed dialog, rather than only dismissing it, makes the next showDialog
        // call rebuild it through onCreateDialog.
        this.activity.removeDialog(R.id.mBackupButton);
        final String trim = this.nameInput.getEditableText().toString().trim();
        // A blank or whitespace-only name only shows a short toast (a duration of 0 is
        // Toast.LENGTH_SHORT) and starts no backup.
        if (TextUtils.isEmpty(trim)) {
            Toast.makeText(this.activity.appContext, R.string.filename_empty, 0).show();
        }
        else if (trim.endsWith(".xml")) {
            this.activity.startBackup(trim);
        }
        else {
            // The suffix check is case-sensitive. For example, "backup" becomes "backup.xml",
            // "backup.xml" is passed unchanged, and "backup.XML" becomes "backup.XML.xml".
            this.activity.startBackup(trim + ".xml");
        }
    }
}
