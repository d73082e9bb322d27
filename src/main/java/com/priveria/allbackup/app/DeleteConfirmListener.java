/*
 * Handles the confirm button of a single-backup delete dialog. Only if the file deletion succeeds
 * is the entry removed from the fragment's list and the shared archived-package map, after which
 * the count, list and tab titles are refreshed.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;
import android.support.v4.provider.DocumentFile;
import android.widget.Toast;

import com.priveria.allbackup.restore.R;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
    final ArchivedAppsFragment owner;
	final DocumentFile backupFile;
	final int position;
	final BackupPackageInfo item;

	DeleteConfirmListener(ArchivedAppsFragment fragment,
			DocumentFile backupFile, int position,
			BackupPackageInfo item) {
		this.owner = fragment;
		this.backupFile = backupFile;
		this.position = position;
		this.item = item;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		
		if (backupFile.delete()) {
			Toast.makeText(owner.context,
					R.string.delete_backup_completed,
					Toast.LENGTH_SHORT).show();
			owner.items.remove(item);
			// The map key is the package name joined with the version code, the same key ScanTask
			// uses when it adds entries.
			AppFragment.archivedPackages.remove(item.packageName + item.versionCode);
			ArchivedAppsFragment.count = owner.items.size();
			owner.adapter.notifyDataSetChanged();
			AppsMain activity = (AppsMain) owner.getActivity();
			activity.updateTabTitles();
		}
	}
}
