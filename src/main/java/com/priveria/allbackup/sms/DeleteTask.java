/*
 * Task callback that deletes all SMS and MMS through main's messageDeleter in onBackground. In
 * onFinish it runs the base class's onFinish and then rewrites main's count text with a fresh SMS
 * total.
 */
package com.priveria.allbackup.sms;

import android.app.Activity;
import android.text.Html;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.R;

final class DeleteTask extends DialogTaskCallback {

    final DeleteClickListener listener;

    DeleteTask(DeleteClickListener bbDeleteClickListener, Activity activity) {
        super(activity, R.string.deleting_messages, R.string.delete_messages_succeded);
        listener = bbDeleteClickListener;
    }

    @Override
    public final void onBackground() {
        listener.activity.messageDeleter.deleteAllMessages();
    }

    @Override
    public final void onFinish() {
        super.onFinish();
        // The refresh is skipped when main's running flag is false.
        if(listener.activity.running) {
            String smsName = listener.activity.getString(R.string.app_sms);
            // current_count is formatted with the SMS label and a new getMessageCount query, then
            // rendered from HTML.
            listener.activity.currentCountText.setText(Html.fromHtml(listener.activity.getString(R.string.current_count, smsName,
                    listener.activity.smsStore.getMessageCount())));
        }
    }
}
