package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

import com.priveria.allbackup.ProgressTask;
import com.priveria.allbackup.TaskHolder;

/**
 * On confirmation, starts deletion of all call logs by wrapping a DeleteCallLogsTask in a
 * TaskHolder and executing a ProgressTask around it with no arguments.
 */
final class DeleteConfirmListener
        implements DialogInterface.OnClickListener {
    final main activity;

    DeleteConfirmListener(main activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int which) {
        new ProgressTask(new TaskHolder(new DeleteCallLogsTask(this, activity)))
                .execute(new Void[0]);
    }
}
