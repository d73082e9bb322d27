package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

final class CancelTaskClickListener implements DialogInterface.OnClickListener {
	final main activity;

	CancelTaskClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Skipped while importTask is null. cancel(true) may interrupt the running task.
		if (this.activity.importTask != null)
			this.activity.importTask.cancel(true);
	}
}
