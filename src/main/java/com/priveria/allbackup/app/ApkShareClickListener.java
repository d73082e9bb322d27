package com.priveria.allbackup.app;

import android.view.View;

import com.priveria.allbackup.restore.BackupUtils;

final class ApkShareClickListener implements View.OnClickListener {
    final InstalledAppsFragment owner;

    ApkShareClickListener(InstalledAppsFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Opens the folder picker at the path of currentFolder.
		InstalledAppsFragment.openFolderPicker(owner, BackupUtils.getFilePath(owner.currentFolder));
	}
}
