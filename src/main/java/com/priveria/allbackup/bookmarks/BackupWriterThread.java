package com.priveria.allbackup.bookmarks;

import android.support.v4.provider.DocumentFile;

import java.util.List;

/**
 * Used for the overwrite path. It reads the bookmarks again on its own thread and writes them into
 * the existing file, with progress going to messageHandler.
 */
final class BackupWriterThread extends Thread {
	
	final OverwriteConfirmListener owner;
	final DocumentFile file;
	
	
	BackupWriterThread(OverwriteConfirmListener owner, DocumentFile file) {
		this.owner = owner;
		this.file = file;
	}
	
	
	@Override
	public final void run() {
		List<Bookmark> bookmarks = BookmarkHelper.getAllBookmarks(owner.activity.appContext);
		
		owner.activity.writeBookmarksXml(file, bookmarks, owner.activity.messageHandler);
	}
	
	
}
