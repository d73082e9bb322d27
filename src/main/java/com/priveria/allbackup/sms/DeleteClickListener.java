/*
 * Confirmed-delete handler that wraps a new DeleteTask in TaskHolder and starts it through
 * ProgressTask; the deletion itself runs in DeleteTask.onBackground.
 */
package com.priveria.allbackup.sms;

import android.content.DialogInterface;

import com.priveria.allbackup.ProgressTask;
import com.priveria.allbackup.TaskHolder;

final class DeleteClickListener implements DialogInterface.OnClickListener {

    final main activity;

    DeleteClickListener(main bbMain) {
        activity = bbMain;
    }

    @Override
    public final void onClick(DialogInterface dialog, int i) {
        (new ProgressTask(new TaskHolder(new DeleteTask(this, activity)))).start(new Void[0]);
    }
}
