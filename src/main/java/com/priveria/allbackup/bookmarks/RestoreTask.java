/*
 * Runs a bookmark restore off the main thread. It parses the first file passed to execute and lets
 * RestoreTaskCallback insert each bookmark in the chosen mode. It sends message 101 to the
 * activity's messageHandler before parsing, and 102 with arg1 set to 1 when parsing or the later
 * count refresh throws.
 */
package com.priveria.allbackup.bookmarks;

import android.support.v4.provider.DocumentFile;

import com.priveria.allbackup.BaseAsyncTask;

final class RestoreTask extends BaseAsyncTask {
	
	
	final BookmarkActivity activity;
	int mode = 0;
	int processed = 0;
	private BookmarkCallback callback = new RestoreTaskCallback(this);
	
	
	public RestoreTask(BookmarkActivity activity, int mode) {
		this.activity = activity;
		this.mode = mode;
	}

	
	
	private Void restoreBookmarks(DocumentFile... files) {
		DocumentFile file = files[0];
		activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(101));
		try {
			BookmarkHelper.parseBookmarks(activity.getContentResolver().openInputStream(file.getUri()), callback);
			// This runs only when parsing returned without throwing.
			BookmarkHelper.refreshChromeCount(activity.appContext);
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure, messageHandler still receives the 102 finish message, with arg1 1 so that
			// no completion is shown.
			activity.messageHandler.sendMessage(activity.messageHandler.obtainMessage(102, 1, 0));
		}
		
		return null;
	}

	
	@Override
	protected final Object doInBackground(Object[] files) {
		return restoreBookmarks((DocumentFile[]) files);
	}
	
	
}
