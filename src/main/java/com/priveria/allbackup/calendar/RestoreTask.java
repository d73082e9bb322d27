package com.priveria.allbackup.calendar;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;

/**
 * Restores one XML backup file by feeding parsed records to RecordSink.
 */
final class RestoreTask extends BaseAsyncTask {
    int count = 0;
    private CalendarParseCallback recordSink = new RecordSink(this);
    final CalendarActivity activity;

    RestoreTask(CalendarActivity activity) {
        this.activity = activity;
    }

    private Void restoreFile(DocumentFile... params) {
        // Only the first file is used. An empty array throws here, before 104 is sent.
        DocumentFile file = params[0];
        // 104 goes out before parsing, so the restore dialog is up while records arrive.
        activity.handler.sendMessage(activity.handler.obtainMessage(104));
        try {
            CalendarBackup.parseCalendarXml(activity.getContentResolver().openInputStream(file.getUri()), this.recordSink);
        } catch (Exception e) {
            e.printStackTrace();
            // After an open or parse failure, 105 still reaches the UI and the restore dialog
            // closes; arg1 1 keeps the completion from being shown.
            activity.handler.sendMessage(activity.handler.obtainMessage(105, 1, 0));
        }
        return null;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return restoreFile((DocumentFile[]) params);
    }
}
