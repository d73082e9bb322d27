package com.priveria.allbackup.calllogs;

import android.app.Activity;
import android.text.Html;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.R;

/**
 * Deletes every call log in the background behind the base class's progress dialog, then shows the
 * new count. onBackground does the work through the repository. onFinish lets the base class
 * finish first and updates the count text only while active is true, so after onDestroy the views
 * are left alone.
 */
final class DeleteCallLogsTask extends DialogTaskCallback {
    public final void onBackground() {
        listener.activity.repository.deleteAll();
    }

    public final void onFinish() {
        super.onFinish();
        if (listener.activity.active) {
            // The count is read again from the repository rather than assumed to be zero.
            listener.activity.currentCountText.setText(Html.fromHtml(
                    listener.activity.getString(R.string.current_count,
                            new Object[]{listener.activity.getString(R.string.app_calllog),
                                    Integer.valueOf(listener.activity.repository
                                            .countLogs())})));
        }
    }

    final DeleteConfirmListener listener;

    DeleteCallLogsTask(DeleteConfirmListener listener, Activity activity) {
        super(activity, R.string.calllogs_deleting_messages,
                R.string.calllogs_delete_messages_succeded);
        this.listener = listener;
    }
}
