/*
 * Handles the Drive button of the call log backup-completed dialog, uploading main's latest
 * backupFile under category 2.
 */
package com.priveria.allbackup.calllogs;

import android.view.View;

import com.priveria.allbackup.restore.R;

final class DriveUploadClickListener implements View.OnClickListener {
	final main activity;

	DriveUploadClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		// The completion dialog closes first. The file is uploaded only if it still exists.
		this.activity.dismissDialog(R.string.calllogs_backup_completed);

		// backupFile is read when clicked, not when the listener was built.
		if (this.activity.backupFile != null && this.activity.backupFile.exists())
			this.activity.startDriveUpload(2, this.activity.backupFile);
	}
}
