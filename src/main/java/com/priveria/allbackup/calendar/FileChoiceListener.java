package com.priveria.allbackup.calendar;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

final class FileChoiceListener implements DialogInterface.OnClickListener {
    private final CalendarActivity activity;
    private final DocumentFile file;

    FileChoiceListener(CalendarActivity activity, DocumentFile file) {
        this.activity = activity;
        this.file = file;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the chosen list item
        if (which == 0) {
            // Item 0 uploads to Drive only a non-null file that still exists. Otherwise the click does
            // nothing.
            if (file != null && file.exists()) {
                activity.startDriveUpload(4, file);
            }
        } else if (which == 1) {
            // Item 1 hands the file to shareFile as is. Any other index is ignored.
            activity.shareFile(file);
        }
    }
}
