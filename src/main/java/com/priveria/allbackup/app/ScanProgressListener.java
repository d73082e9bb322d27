/*
 * Forwards each backup found during a scan to ScanTask.publishProgress, which delivers it on the
 * UI thread.
 */
package com.priveria.allbackup.app;

final class ScanProgressListener implements BackupCallback {
    final ScanTask task;

    ScanProgressListener(ScanTask scanTask) {
		this.task = scanTask;
	}

	@Override
	public final void onBackupFound(BackupPackageInfo backupPackageInfo) {
		task.publishProgress(backupPackageInfo);
	}
}
