/*
 * Parses the backup file in the background. LoadListener fills AllCallLogsActivity.callLogs, while
 * onProgressUpdate adds each entry to the conversations map on the UI thread. When parsing
 * finishes, the task removes the waiting dialog and refreshes the adapter.
 */
package com.priveria.allbackup.calllogs;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;

import java.io.InputStream;

final class LoadTask extends BaseAsyncTask {
	final AllCallLogsActivity activity;
	private CallLogParseListener listener = new LoadListener(this);

	LoadTask(AllCallLogsActivity activity) {
		super();
		this.activity = activity;
	}

	private Void loadCallLogs(DocumentFile... params) {
		DocumentFile file = params[0];

		try {
			// The list is cleared first, so a new load does not append to entries from an earlier
			// file.
			AllCallLogsActivity.callLogs.clear();
			InputStream is = this.activity.getContentResolver().openInputStream(file.getUri());
			activity.repository.parseXml(is, listener);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onDocumentEnd();
		}

		return null;
	}

	@Override
	protected final Object doInBackground(Object[] params) {
		return loadCallLogs((DocumentFile[]) params);
	}

	@Override
	protected final void onPostExecute(Object result) {
		this.activity.handler.sendEmptyMessage(1);
		// Parse errors are caught in loadCallLogs, so the dialog is still removed after a failed
		// load.
		this.activity.adapter.notifyDataSetChanged();
	}

	@Override
	protected final void onProgressUpdate(Object[] values) {
		CallLogEntry entry = ((CallLogEntry[]) values)[0];
		// The shared map changes only here on the UI thread, the same thread on which the adapter
		// reads it.
		CallLogManager.addToSummary(this.activity.conversations, entry);
		this.activity.adapter.notifyDataSetChanged();
	}
}
