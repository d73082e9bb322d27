/*
 * Adds each entry parsed during a load to the static callLogs list and publishes it for the
 * summary list. Entries that arrive after the task is cancelled are ignored.
 */
package com.priveria.allbackup.calllogs;

final class LoadListener implements CallLogParseListener {
	final LoadTask task;

	LoadListener(LoadTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onDocumentEnd() {
	}

	@Override
	public final void onLogParsed(CallLogEntry entry) {
		if (!task.isCancelled()) {
			AllCallLogsActivity.callLogs.add(entry);
			task.publishProgress(new CallLogEntry[]{entry});
		}
	}
}
