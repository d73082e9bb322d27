/*
 * Handles the Others button of the call log backup-completed dialog by passing main's latest
 * backupFile to shareFile.
 */
package com.priveria.allbackup.calllogs;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class ShareFileClickListener implements View.OnClickListener {
	final main activity;

	ShareFileClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The completion dialog closes first. The file is shared only if it still exists.
		this.activity.dismissDialog(R.string.calllogs_backup_completed);

		// A null or deleted file only closes the dialog.
		if (this.activity.backupFile != null && this.activity.backupFile.exists())
			this.activity.shareFile(this.activity.backupFile);
	}
}
