/*
 * When the dialog button is clicked, this creates the backup file. If the file exists, it shows
 * the backing-up dialog and writes every call log to the file on a BackupThread. If creation
 * returns null or a missing file, it shows the failure dialog instead.
 */
package com.priveria.allbackup.calllogs;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

final class BackupClickListener implements DialogInterface.OnClickListener {
	final main activity;

	BackupClickListener(main activity) {
		super();

		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The new file is also kept on the activity as backupFile.
		DocumentFile file = this.activity.backupFile = BackupUtils.createBackupFile(this.activity.appContext, this.activity.fileName, 2);

		boolean createSuccess = false;

		if (file != null && file.exists()) {
			createSuccess = true;
		}

		if (createSuccess) {
			this.activity.showDialog(R.string.calllogs_backing);
			new BackupThread(this, file).start();
		} else {
			this.activity.showDialog(R.string.backup_failed);
		}
	}
}
