/*
 * Receives parsed entries during an import, inserts each one into the repository unless it is
 * already present, and reports progress.
 */
package com.priveria.allbackup.calllogs;

final class ImportListener implements CallLogParseListener {
	final ImportTask task;

	ImportListener(ImportTask task) {
		super();
		this.task = task;
	}

	@Override
	public final void onDocumentEnd() {
		// Message 102 tells progressHandler that the document has ended.
		task.activity.progressHandler.sendMessage(task.activity.progressHandler.obtainMessage(102));
	}

	@Override
	public final void onLogParsed(CallLogEntry entry) {
		// After cancellation, entries are neither inserted nor counted.
		if (!task.isCancelled()) {
			this.task.activity.repository.insertIfAbsent(entry);
			this.task.importedCount++;
			this.task.activity.progressHandler.sendEmptyMessage(1);
		}
	}
}
