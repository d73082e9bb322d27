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
		// Passes the path of currentFolder to shareBackup.
		owner.shareBackup(BackupUtils.getFilePath(owner.currentFolder));
	}
}
