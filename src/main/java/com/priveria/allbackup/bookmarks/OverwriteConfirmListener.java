/*
 * OK handler of the overwrite prompt in BookmarkActivity. It passes itself to the
 * BackupWriterThread it starts.
 */
package com.priveria.allbackup.bookmarks;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.restore.BackupUtils;
import com.priveria.allbackup.restore.R;

/**
 * On confirmation, opens backupFileName again in folder 3 and rewrites it on a BackupWriterThread.
 * A null or missing file shows the failure dialog.
 */
final class OverwriteConfirmListener implements DialogInterface.OnClickListener {
	
	final BookmarkActivity activity;
	
	
	OverwriteConfirmListener(BookmarkActivity activity) {
		this.activity = activity;
	}
	
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// createBackupFile is called with the activity's backupFileName and folder 3, and only a
		// result that exists is written to.
		DocumentFile file = BackupUtils.createBackupFile(activity.appContext, activity.backupFileName, 3);
		if (file != null && file.exists()) {
			// Stored before the thread starts, so the later upload click in
			// DriveUploadClickListener finds the file.
			activity.backupFile = file;
			// The progress dialog is shown before the thread starts, so it is already up when
			// writing begins.
			activity.showDialog(R.string.bookmarks_backing);
			new BackupWriterThread(this, file).start();
		} else {
			activity.showDialog(R.string.backup_failed);
		}
	}
	
	
}
