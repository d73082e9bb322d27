package com.priveria.allbackup.app;

import android.view.View;

final class ApkRefreshClickListener implements View.OnClickListener {
    final InstalledAppsFragment owner;

    ApkRefreshClickListener(InstalledAppsFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Rebuilds the backup list through fillListView.
		owner.fillListView();
	}
}
