/*
 * Click listener for the select-all icon, which ArchivedAppsFragment.onCreateView wires to it. The
 * clicked view itself is ignored.
 */
package com.priveria.allbackup.app;

import android.view.View;

final class ArchiveSelectClickListener implements View.OnClickListener {
    final ArchivedAppsFragment owner;

    ArchiveSelectClickListener(ArchivedAppsFragment fragment) {
		owner = fragment;
	}

	@Override
	public final void onClick(View v) {
		// Moves the selection to its next state and redraws the list.
		ArchivedAppsFragment.cycleSelectState(owner);
	}
}
