/*
 * Yes button of the "file exists" prompt. It creates the backup file again from pendingFileName,
 * set earlier by FileNameConfirmListener. On success it shows progress and starts an
 * OverwriteWriterThread; otherwise it shows the backup-failed dialog.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.restore.BackupUtils;

final class OverwriteConfirmListener implements DialogInterface.OnClickListener{

	final AppLinksFragment owner;
	OverwriteConfirmListener(AppLinksFragment owner){
		this.owner=owner;
	}
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DocumentFile backupFile = BackupUtils.createBackupFile(owner.context,owner.pendingFileName, 6);
		if (backupFile != null && backupFile.exists()) {
			owner.showProgress();
			OverwriteWriterThread updateThread = new OverwriteWriterThread(this,backupFile);
			updateThread.start();
		} else {
			owner.showBackupFailed();
		}
	}
}
