/*
 * Deletes calendar events through CalendarBackup.deleteCalendarEvents in onBackground, then, after
 * the superclass finish handling, refreshes the activity's event count text.
 */
package com.priveria.allbackup.calendar;

import android.app.Activity;
import android.text.Html;

import com.priveria.allbackup.DialogTaskCallback;
import com.priveria.allbackup.restore.R;

final class DeleteTask extends DialogTaskCallback {
    private final DeleteClickListener listener;

    DeleteTask(DeleteClickListener listener, Activity context) {
        // The two string ids are the in-progress and success messages given to DialogTaskCallback.
        super(context, R.string.calendars_deleting_messages, R.string.calendars_delete_messages_succeded);
        this.listener = listener;
    }

    @Override
    public void onBackground() {
        CalendarBackup.deleteCalendarEvents(this.listener.activity.context);
    }

    @Override
    public void onFinish() {
        super.onFinish();
        // The count view is updated only while the activity is resumed. Otherwise the label keeps
        // its old count.
        if (listener.activity.resumed) {
            this.listener.activity.countText.setText(Html.fromHtml(this.listener.activity.getString(R.string.current_count, this.listener.activity.getString(R.string.app_calendar), CalendarBackup.getEventCount(this.listener.activity.context))));
        }
    }
}
