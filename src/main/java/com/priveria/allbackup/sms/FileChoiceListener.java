package com.priveria.allbackup.sms;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

final class FileChoiceListener implements DialogInterface.OnClickListener {
    final main activity;
    final DocumentFile file;

    FileChoiceListener(main main1, DocumentFile backupFile) {
        activity = main1;
        file = backupFile;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // Item 0 uploads to Drive only for an existing file. Item 1 hands the file straight to
        // shareFile. Other items do nothing.
        if (which == 0) {
            if (file != null && file.exists()) {
                activity.startDriveUpload(0, file);
            }
        } else if (which == 1) {
            activity.shareFile(file);
        }
    }
}
