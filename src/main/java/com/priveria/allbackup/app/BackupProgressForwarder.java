/*
 * Adapts ProgressCallback to messages on the handler of the task's fragment, so code reporting
 * backup progress reaches the UI only through that handler.
 */
package com.priveria.allbackup.app;

/**
 * Turns backup progress into handler messages: 1 carries the next label and 100 signals
 * completion.
 */
final class BackupProgressForwarder implements ProgressCallback {
	final BackupTask task;

	BackupProgressForwarder(BackupTask backuptask) {
		task = backuptask;
	}

	public final void onComplete() {
		// obtainMessage(100) leaves arg1 at 0, so the handler reads this completion as a success.
		task.fragment.handler.sendMessage(task.fragment.handler.obtainMessage(100));
	}

	public final void onProgress(String label) {
		// Label updates stop once the task is cancelled, but onComplete is always posted.
		if (!task.isCancelled()) {
			android.os.Message message = task.fragment.handler
					.obtainMessage(1, label);
			task.fragment.handler.sendMessage(message);
		}
	}
}
