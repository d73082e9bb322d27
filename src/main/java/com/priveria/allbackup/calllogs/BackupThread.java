package com.priveria.allbackup.calllogs;

import android.support.v4.provider.DocumentFile;

import java.util.ArrayList;

/**
 * Reads every entry from the repository and writes them all to the file on this thread. Results go
 * through progressHandler.
 */
final class BackupThread extends Thread {
	final BackupClickListener listener;
	final DocumentFile file;

	BackupThread(BackupClickListener listener, DocumentFile file) {
		super();

		this.listener = listener;
		this.file = file;
	}

	@Override
	public final void run() {
		ArrayList<CallLogEntry> logs = this.listener.activity.repository.queryAll();
		this.listener.activity.writeXml(this.file, logs, this.listener.activity.progressHandler);
	}
}
