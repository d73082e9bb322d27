/*
 * Routes any button of a dialog to the activity's viewCallLogs, holding that activity for as long
 * as the dialog keeps this listener.
 */
package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

final class ViewCallLogsClickListener implements DialogInterface.OnClickListener {
	final main activity;

	ViewCallLogsClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button opens the call log; which is ignored.
		this.activity.viewCallLogs();
	}
}
