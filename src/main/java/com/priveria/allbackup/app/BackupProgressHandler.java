/*
 * Applies backup progress on the thread that owns this handler, using the counters and progress
 * dialog held in AppFragment. progressDone advances up to progressTotal and the dialog moves with
 * it. On completion the dialog is replaced by a result dialog, and the list and tab titles are
 * refreshed. Senders such as BackupProgressForwarder post the messages from the backup.
 */
package com.priveria.allbackup.app;

import android.os.Handler;
import android.os.Message;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

/**
 * Message codes: 200 means the archive index is ready, 100 means the backup is complete (with
 * arg1 1, that it failed), 1 means the next app with its label in obj, and 0 means a plain step.
 */
final class BackupProgressHandler extends Handler {

	final AppFragment fragment;

	BackupProgressHandler(AppFragment appfragment) {
		// The no-argument Handler constructor binds to the looper of the creating thread, so this
		// handler must be built on the main thread to touch views.
		super();
		fragment = appfragment;
	}

	public final void handleMessage(Message message) {
		super.handleMessage(message);
		// Messages arriving after the fragment or its activity is gone are dropped, because the
		// code below needs getActivity().
		if (!fragment.isAlive)
			return;
		if (fragment.getActivity().isFinishing())
			return;
		if (message.what == 200) {
			// Only the list and the tab titles are refreshed, and the progress dialog is left
			// untouched.
			fragment.adapter.notifyDataSetChanged();
			((AppsMain) fragment.getActivity()).updateTabTitles();
		} else if (message.what == 100) {
			// progressDialog is cleared here, so the completion dialog appears at most once per
			// backup.
			if (fragment.progressDialog != null) {
				fragment.progressDialog.dismiss();
				fragment.progressDialog = null;
				String resultText = fragment.getString(R.string.backup_completed);
				if (!BackupUtils.isDeviceRooted()) {
					// Without root, only the APKs are copied, so a reminder replaces the success
					// text.
					resultText = fragment.getString(R.string.app_restore_no_root_remind);
				}
				// arg1 1 means the backup stopped on an error.
				if (message.arg1 == 1)
					resultText = fragment.getString(R.string.backup_failed);
				// AdCloseCallback receives this handler. Failure takes priority over the no-root
				// reminder: with arg1 1 on an unrooted device, the text is backup_failed.
				fragment.showAdDialog(resultText, new AdCloseCallback(this));
			}
			fragment.adapter.notifyDataSetChanged();
			((AppsMain) fragment.getActivity()).updateTabTitles();
		} else if (message.what == 0) {
			// progressDone stops at progressTotal, so progress never goes past the dialog's max.
			// This branch expects progressDialog to be set.
			if (fragment.progressDone < fragment.progressTotal) {
				fragment.progressDone++;
				fragment.progressDialog.incrementProgressBy(1);
			}
		} else if (message.what == 1
				&& fragment.progressDone < fragment.progressTotal) {
			fragment.progressDone++;
			// progressDone advances even when no dialog is shown.
			if (fragment.progressDialog != null) {
				fragment.progressDialog.setMessage(fragment.getString(
						R.string.apk_backuping, (String) message.obj));
				fragment.progressDialog.incrementProgressBy(1);
			}
		}
	}
}
