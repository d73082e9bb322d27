/*
 * Background task that imports call logs from the first given file into the repository. It reports
 * to the activity's progressHandler: 101 at start, 1 for each entry through ImportListener, and
 * 102 when the document ends.
 */
package com.priveria.allbackup.calllogs;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;

import java.io.InputStream;

final class ImportTask extends BaseAsyncTask {
	/**
	 * Incremented on the background thread by ImportListener once per entry handled.
	 */
	int importedCount = 0;
	final main activity;
	private CallLogParseListener callback = new ImportListener(this);

	ImportTask(main activity) {
		super();

		this.activity = activity;
	}

	private Void importFile(DocumentFile... params) {
		// Only the first file is read, and any others are ignored.
		DocumentFile file = params[0];

		this.activity.progressHandler.sendMessage(this.activity.progressHandler.obtainMessage(101));
		try {
			InputStream is = this.activity.getContentResolver().openInputStream(file.getUri());
			activity.repository.parseXml(is, callback);
		} catch (Exception e) {
			e.printStackTrace();
			// Sends 102 on any failure too, so progressHandler always sees the end; arg1 1 marks the failure.
			this.activity.progressHandler.sendMessage(this.activity.progressHandler.obtainMessage(102, 1, 0));
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return importFile((DocumentFile[]) params);
	}
}
