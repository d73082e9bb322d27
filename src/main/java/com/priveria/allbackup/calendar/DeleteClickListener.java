/*
 * When the delete confirmation is accepted, wraps a DeleteTask in TaskHolder and ProgressTask and
 * executes it, so the deletion does not run inside the click.
 */
package com.priveria.allbackup.calendar;

import android.content.DialogInterface;

import com.priveria.allbackup.ProgressTask;
import com.priveria.allbackup.TaskHolder;

final class DeleteClickListener implements DialogInterface.OnClickListener {
    final CalendarActivity activity;

    DeleteClickListener(CalendarActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        new ProgressTask(new TaskHolder(new DeleteTask(this, activity))).execute(new Void[0]);
    }
}
