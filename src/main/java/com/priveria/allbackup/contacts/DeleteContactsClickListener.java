/*
 * Runs when the second delete confirmation is accepted: it wraps a new DeleteContactsTask in a
 * TaskHolder and starts it with ProgressTask.execute, passing this listener so the task can reach
 * the activity.
 */
package com.priveria.allbackup.contacts;

import android.content.DialogInterface;

import com.priveria.allbackup.ProgressTask;
import com.priveria.allbackup.TaskHolder;

final class DeleteContactsClickListener implements DialogInterface.OnClickListener {
	 		 final main activity;
	 		 DeleteContactsClickListener(main activity) {
	 			this.activity = activity;
	 		 }

			@Override
			public final void onClick(DialogInterface arg0, int arg1) {
				new ProgressTask(new TaskHolder(new DeleteContactsTask(this, activity))).execute();
			}
}
