/*
 * Restores SMS from a backup document in the background. importFile reads the message count and,
 * if it is nonzero, holds a wake lock while SmsProvider.readBackup streams messages to
 * RestoreTaskCallback, which inserts them and collects a thread id per address in threadIds. The
 * UI follows through uiHandler messages, and onPostExecute only handles the empty case.
 */
package com.priveria.allbackup.sms;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;
import com.priveria.allbackup.restore.R;

import java.util.LinkedHashMap;

final class RestoreTask extends BaseAsyncTask {
    final main activity;
    int processedCount = 0;
    long lastMessageId = -1;
    LinkedHashMap<String, Long> threadIds = new LinkedHashMap<>();
    private SmsReadCallback listener = new RestoreTaskCallback(this);

    RestoreTask(main main1) {
        activity = main1;
    }

    private Boolean importFile(DocumentFile... files) {
        boolean ret = false;
        DocumentFile file = files[0];
        // The count becomes the progress total. A count of 0 skips the whole restore and returns
        // false.
        activity.maxProgress = activity.smsStore.readBackupCount(file);
        if (activity.maxProgress != 0) {
            ret = true;
            activity.acquireWakeLock();
            // Read once before any insert and passed to every duplicate check in the callback.
            lastMessageId = activity.smsStore.getLastMessageId();
            activity.uiHandler.sendMessage(activity.uiHandler.obtainMessage(101));
            try {
                SmsProvider.readBackup(activity.getContentResolver().openInputStream(file.getUri()), listener);
            } catch (Exception e) {
                e.printStackTrace();
                // On a failed open or read, onReadFinished still runs, so threads are created for
                // what was inserted and the UI still gets 102 and 103 to leave its progress
                // dialogs.
                listener.onReadFinished();
            }
            activity.releaseWakeLock();
        }
        return ret;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return importFile((DocumentFile[]) params);
    }

    @Override
    protected void onPostExecute(Object value) {
        Boolean result = (Boolean) value;
        super.onPostExecute(result);
        // A true result needs nothing here, since the 103 message already finished the UI.
        if (!result) {
            activity.removeDialog(R.string.waiting);
            activity.showDialog(R.string.backup_file_with_no_messages);
        }
    }
}
