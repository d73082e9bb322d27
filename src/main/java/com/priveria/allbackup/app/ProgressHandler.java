package com.priveria.allbackup.app;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

/**
 * Turns writer-thread messages into progress dialog updates on the looper of the thread that
 * created it.
 */
final class ProgressHandler extends Handler {
    final AppLinksFragment owner;
	ProgressHandler(AppLinksFragment owner){
		this.owner=owner;
	}
	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
		// Messages that arrive once the fragment has left its activity, or the activity is
		// finishing, are dropped.
		if (owner.getActivity() != null && !owner.getActivity().isFinishing()) {
			// 100: writing finished (arg1 1: it failed), 0: one more entry written
			if (msg.what == 100) {
				if (owner.progressDialog != null) {
					owner.progressDialog.dismiss();
					owner.progressDialog = null;
					if (msg.arg1 == 1)
						owner.showBackupFailed();
					else
						Toast.makeText(owner.context,R.string.backup_finished, Toast.LENGTH_LONG).show();
				}
			} else if (msg.what == 0) {
				owner.progressDialog.incrementProgressBy(1);
			}
		}
	}
}
