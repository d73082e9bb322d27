/*
 * Indexes the APK files in category folder 5 into the shared archivedPackages map off the main
 * thread, stores the resulting count, then posts message 200 only if the fragment is still alive.
 */
package com.priveria.allbackup.app;

import com.priveria.allbackup.restore.BackupUtils;

final class ArchiveLoaderThread extends Thread {

	final AppFragment fragment;

	ArchiveLoaderThread(AppFragment appfragment) {
		super();
		fragment = appfragment;
	}

	public final void run() {
		ArchivedAppsFragment.count = PackageUtils.indexApks(
				BackupUtils.getCategoryFolder(fragment.context, 5), fragment.context,
				AppFragment.archivedPackages);
		if (fragment.isAlive)
			fragment.handler.sendEmptyMessage(200);
	}
}
