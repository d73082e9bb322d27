/*
 * Receives each parsed bookmark, and the end of parsing, on behalf of RestoreTask. Once the task
 * is cancelled, later bookmarks are neither inserted nor counted, but onFinished still sends 102.
 */
package com.priveria.allbackup.bookmarks;

final class RestoreTaskCallback implements BookmarkCallback {
	
	final RestoreTask task;
	
	
	RestoreTaskCallback(RestoreTask task) {
		this.task = task;
	}
	
	
	@Override
	public final void onFinished() {
		task.activity.messageHandler.sendMessage(task.activity.messageHandler.obtainMessage(102));
	}
	
	
	@Override
	public final void onBookmark(Bookmark bookmark) {
		if (!task.isCancelled()) {
			if (task.mode == 0) {
				BookmarkHelper.insertBrowserBookmark(task.activity.appContext, bookmark);
			} else {
				BookmarkHelper.insertChromeBookmark(task.activity.appContext, bookmark);
			}
			
			task.processed++;
			task.activity.messageHandler.sendEmptyMessage(1);
		}
	}


}
