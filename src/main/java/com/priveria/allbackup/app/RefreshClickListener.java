package com.priveria.allbackup.app;

import android.view.View;

/**
 * Passes every click to AppFragment.cycleSelectState.
 */
final class RefreshClickListener implements android.view.View.OnClickListener {

	final AppFragment fragment;

	RefreshClickListener(AppFragment appfragment) {
		fragment = appfragment;
	}

	public final void onClick(View view) {
		AppFragment.cycleSelectState(fragment);
	}
}
