/*
 * Listener for the folder label, so tapping the shown path opens the picker. The chosen folder
 * comes back through the fragment's onActivityResult.
 */
package com.priveria.allbackup.app;

import android.view.View;

import com.priveria.allbackup.restore.BackupUtils;

final class FolderClickListener implements View.OnClickListener {
    final ArchivedAppsFragment owner;

    FolderClickListener(ArchivedAppsFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Opens the folder picker at the path of currentFolder.
		ArchivedAppsFragment.openFolderPicker(owner, BackupUtils.getFilePath(owner.currentFolder));
	}
}
