/*
 * Background thread for the overwrite path; it reaches the fragment through the listener's owner
 * and writes the same XML as LinksWriterThread.
 */
package com.priveria.allbackup.app;

import android.support.v4.provider.DocumentFile;

final class OverwriteWriterThread extends Thread {
	final DocumentFile file;
	final OverwriteConfirmListener owner;
	OverwriteWriterThread(OverwriteConfirmListener owner,DocumentFile file){
		this.owner=owner;
		this.file=file;
	}
	@Override
	public final void run() {
		owner.owner.writeLinksFile(file, owner.owner.links, owner.owner.handler);
	}

}
