/*
 * Handles the waiting dialog's cancel button by cancelling the load, with interruption allowed.
 * Nothing happens while loadTask is null.
 */
package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

final class CancelLoadClickListener implements DialogInterface.OnClickListener {
	final AllCallLogsActivity activity;

	CancelLoadClickListener(AllCallLogsActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		if (this.activity.loadTask != null)
			this.activity.loadTask.cancel(true);
	}
}
