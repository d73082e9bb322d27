package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;

final class ReloadClickListener implements DialogInterface.OnClickListener {
	final main activity;

	ReloadClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Any button reloads; which is ignored.
		this.activity.viewCallLogs();
	}
}
