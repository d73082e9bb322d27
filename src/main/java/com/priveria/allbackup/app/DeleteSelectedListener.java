/*
 * After confirmation, deletes the file of every selected backup, then drops the entries that were
 * deleted from the list and the shared map, and refreshes the count, list, tab titles and buttons.
 */
package com.priveria.allbackup.app;

import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.List;

final class DeleteSelectedListener implements DialogInterface.OnClickListener {
    final ArchivedAppsFragment owner;

    DeleteSelectedListener(ArchivedAppsFragment fragment) {
		this.owner = fragment;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// Deleted entries are gathered first and removed afterwards, because removing them while
		// indexing the list would skip the item that follows each removal.
		List<BackupPackageInfo> dellist = new ArrayList<BackupPackageInfo>();
		for (int j = 0; j < owner.items.size(); ++j) {
			if ((owner.items.get(j)).selected) {
				if ((owner.items.get(j)).file.delete())
					dellist.add(owner.items.get(j));
			}
		}
		for (int j = 0; j < dellist.size(); ++j) {
			owner.items.remove(dellist.get(j));
			AppFragment.archivedPackages.remove(
					(dellist.get(j)).packageName
					+ (dellist.get(j)).versionCode);
		}
		ArchivedAppsFragment.count = owner.items.size();
		owner.adapter.notifyDataSetChanged();
		AppsMain activity = (AppsMain) owner.getActivity();
		activity.updateTabTitles();
		owner.updateButtons();
	}
}
