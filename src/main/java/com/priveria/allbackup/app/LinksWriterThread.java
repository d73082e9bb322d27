/*
 * Background thread that writes the fragment's link list to a new backup file, keeping file I/O
 * off the UI thread.
 */
package com.priveria.allbackup.app;

import android.support.v4.provider.DocumentFile;

final class LinksWriterThread extends Thread {
	final DocumentFile file;
	final AppLinksFragment owner;
	LinksWriterThread(AppLinksFragment owner,DocumentFile file){
		this.owner=owner;
		this.file=file;
	}
	@Override
	public final void run() {
		owner.writeLinksFile(file, owner.links, owner.handler);
	}

}
