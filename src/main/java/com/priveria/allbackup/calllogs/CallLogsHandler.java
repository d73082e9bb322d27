/*
 * Shows or removes the activity's waiting dialog by message code, running on the looper of the
 * thread that creates it.
 */
package com.priveria.allbackup.calllogs;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.R;

final class CallLogsHandler extends Handler {
	final AllCallLogsActivity activity;

	CallLogsHandler(AllCallLogsActivity activity) {
		super();
		this.activity = activity;
	}

	// 0 shows the waiting dialog, 1 removes it
	@Override
	public final void handleMessage(Message message) {
		if (message.what == 0) {
			this.activity.showDialog(R.string.waiting);
			return;
		}

		// Any other what value does nothing.
		if (message.what == 1) {
			this.activity.removeDialog(R.string.waiting);
			return;
		}
	}
}
