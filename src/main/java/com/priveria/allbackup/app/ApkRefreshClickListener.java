package com.priveria.allbackup.app;

import android.view.View;

final class ApkRefreshClickListener implements View.OnClickListener {
    final InstalledAppsFragment owner;

    ApkRefreshClickListener(InstalledAppsFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Moves the selection to its next state and redraws the list.
		InstalledAppsFragment.cycleSelectState(owner);
	}
}
